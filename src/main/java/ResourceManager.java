/*
 * Loads game resources by type and index into a per-type cache, from separate files or from pack
 * files, and tracks each entry's state in one flat flags array. init must run first: it sizes the
 * cache from ResourceTable's counts and builds offsets, which map a type and index to its flag
 * slot. getImage, getBytes and openResource load on demand through loadResource or
 * loadPackedResource, while loadAndReport preloads flagged entries and reports progress and a
 * result code to the host canvas. Packed reads share one open stream that sequential loads reuse
 * by skipping forward, and a pause flag guarded by lock can halt the bulk loops between entries.
 */
import com.dorbezo.dorbezo.DorbeZo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class ResourceManager {
    public static GameCanvas host;
    public static Class hostClass;
    /**
     * Entries per type; init and loadAllResources start at type 1, so counts[0] is not used as a
     * count.
     */
    public static int[] counts;
    // Per-resource bits: 2 = separate file, 4 = preload, 8 = loaded, 32 = keep raw bytes, 64 = stored in a pack
    public static byte[] flags;
    public static Object[][] cache;
    /**
     * Start of each type's block in flags; offsets[0] instead holds the total entry count, which
     * serves as the progress maximum.
     */
    public static int[] offsets;
    public static DataInputStream packData;
    /**
     * Indexed by type; a separate file is named "/" + index + extension, so image 7 is /7.png.
     */
    public static final String[] extensions = {null, ".png", ".mid", null, null, ".dat", ".plt", ".gtf", ".mmf", ".mp3", ".wav", ".qcp", ".ott"};
    /**
     * For each type, entry j's start offset in its pack, read from /1.rpk into slots 1..count;
     * packIds holds the number N of the /N.rpk file that contains it.
     */
    public static int[][] packOffsets = null;
    public static byte[][] packIds = null;
    /**
     * Which pack the shared packStream is open on, and how many bytes into it the stream has
     * advanced.
     */
    public static int currentPackId = 2;
    public static InputStream packStream;
    public static int packPosition = 0;
    /**
     * When false, loadPackedResource closes the pack after each read; loadImageArray holds it true
     * for all but the last image of a batch.
     */
    public static boolean keepPackOpen = true;
    /**
     * Running count of entries passed to setProgress; nothing here resets it.
     */
    public static int loadCounter = 0;
    public static Object lock = new Object();
    public static boolean loadingPaused = false;

    public ResourceManager() {
    }

    public static final void init(GameCanvas gameCanvas) {
        host = gameCanvas;
        hostClass = gameCanvas.getClass();
        counts = ResourceTable.counts;
        flags = ResourceTable.flags;
        int count = counts.length;
        // Each type's block starts at the running total: counts of 3 for type 1 and 2 for type 2
        // give offsets[1] = 0, offsets[2] = 3 and offsets[0] = 5. A type with a count of 0 gets no
        // cache array.
        cache = new Object[count][];
        offsets = new int[count];
        int total = 0;
        int i = 1;
        while (i < count) {
            int resCount = counts[i];
            if (resCount > 0) {
                cache[i] = new Object[resCount];
            }
            offsets[i] = total;
            total += resCount;
            i++;
        }
        offsets[0] = total;
    }

    /**
     * Loads count consecutive images from startIdx, all with the same palette variant, into
     * imgArray or a new array; a passed imgArray must hold at least count slots.
     */
    public static final Image[] loadImageArray(Image[] imgArray, int startIdx, int count, int variant, boolean releaseCached) {
        Image[] result = imgArray;
        if (imgArray == null) {
            result = new Image[count];
        }

        // Keeping the pack open lets consecutive packed images share one stream; it is marked for
        // closing just before the last load.
        keepPackOpen = true;
        for(int i = 0; i < count; ++i) {
            waitWhilePaused();
            if (i == count - 1) {
                keepPackOpen = false;
            }
            result[i] = null;
            result[i] = getImageVariant(startIdx, variant);
            if (releaseCached) {
                // When releaseCached is set, only the decoded Image survives in result and the cached
                // copy is dropped right away.
                releaseResource(1, startIdx);
            }
            ++startIdx;
            // Yields between images so other threads can run during a long batch.
            Thread.yield();
        }
        return result;
    }

    /**
     * Releases count consecutive entries starting at firstIndex.
     */
    public static final void releaseResources(int type, int firstIndex, int count) {
        // A count of 0 or less releases nothing.
        int remaining = count - 1;

        while(remaining >= 0) {
            releaseResource(type, firstIndex);
            ++firstIndex;
            --remaining;
        }
    }

    /**
     * Returns true only when something was cached. The cache slot and bit 8 are cleared together
     * because the getters test the slot, while loadResource skips any entry whose bit 8 is still
     * set.
     */
    public static final boolean releaseResource(int type, int index) {
        boolean success = false;
        if (cache[type][index] != null) {
            int typeOffset = offsets[type];
            cache[type][index] = null;  // Release the cached resource
            flags[typeOffset + index] &= ~8;  // Clear the flag indicating the resource is loaded
            success = true;
        }
        return success;
    }

    /**
     * Works for entries cached as byte arrays; a failed load returns null because loadResource
     * swallows its errors.
     */
    public static final byte[] getBytes(int type, int index) {
        if (cache[type][index] == null) {
            loadResource(type, index);
        }
        return (byte[]) cache[type][index];
    }

    public static final Image getImage(int resourceId) {
        // The palette variant sits in the high 16 bits and the image index in the low 16, so
        // 0x30007 is image 7 with variant 3.
        int index = 65535 & resourceId;
        int variant = resourceId >> 16;
        return getImageVariant(index, variant);
    }

    /**
     * An image cached as an Image is returned as is, ignoring variant. An image kept as raw bytes
     * (bit 32) is decoded into a new Image on every call, with entry variant of type 6 as its
     * palette.
     */
    public static final Image getImageVariant(int index, int variant) {
        if (cache[1][index] == null) {
            loadResource(1, index);
        }

        Image img;
        if ((flags[offsets[1] + index] & 32) != 0) {
            // Raw PNG bytes: the palette data at offset 41 is swapped in for the variant, then restored
            int patchLength = 0;
            byte[] imageBytes = (byte[])cache[1][index];
            byte[] savedBytes;
            if (variant != 0) {
                byte[] palette = getBytes(6, variant);
                patchLength = palette.length;
                savedBytes = new byte[patchLength];
                // Saving the overwritten bytes and restoring them after decoding leaves the cached
                // bytes ready for any other variant; the palette must fit within the data from
                // offset 41.
                System.arraycopy(imageBytes, 41, savedBytes, 0, patchLength);
                System.arraycopy(palette, 0, imageBytes, 41, patchLength);
            } else {
                savedBytes = null;
            }

            img = Image.createImage(imageBytes, 0, imageBytes.length);
            if (variant != 0) {
                System.arraycopy(savedBytes, 0, imageBytes, 41, patchLength);
            }
        } else {
            img = (Image)cache[1][index];
        }

        return img;
    }

    /**
     * Opens a stream without caching. An entry that is already loaded, or is neither a separate
     * file nor packed, is served from getBytes. An unloaded packed entry streams from its pack,
     * skipped to its offset and running to the pack's end, and needs loadPackOffsets to have run.
     * An unloaded separate file is opened directly. The result may be null.
     */
    public static final InputStream openResource(int type, int index) {
        InputStream stream;
        int typeOffset = offsets[type];
        int flags = ResourceManager.flags[typeOffset + index];
        if ((flags & 8) != 0 || (flags & 2) == 0) {
            if ((flags & 8) != 0 || (flags & 64) == 0) {
                stream = new ByteArrayInputStream(getBytes(type, index));
            } else {
                String packName = "/" + packIds[type][index] + ".rpk";
                stream = DorbeZo.getResourceAsStream(hostClass, packName);
                try {
                    // skipBytes skips on until the offset is reached or the pack ends; a pack that
                    // ends first, or fails, gives no stream rather than one at the wrong place.
                    if (packOffsets[type][index] > 0
                            && new DataInputStream(stream).skipBytes(packOffsets[type][index]) < packOffsets[type][index]) {
                        throw new IOException("pack ends before " + packOffsets[type][index]);
                    }
                } catch (Exception e) {
                    try {
                        stream.close();
                    } catch (Exception closeError) {
                    }
                    stream = null;
                }
            }
        } else {
            String filename = "/" + index + extensions[type];
            stream = DorbeZo.getResourceAsStream(hostClass, filename);
        }
        return stream;
    }

    /**
     * Does nothing once bit 8 is set. Bit 2 loads from "/" + index + extension, bit 64 hands off
     * to loadPackedResource, and anything else throws. Exceptions here are swallowed before bit 8
     * is set.
     */
    public static final void loadResource(int type, int index) {
        try {
            int offset = offsets[type];
            int flags = ResourceManager.flags[offset + index];
            if ((flags & 8) == 0) {
                if ((flags & 2) != 0) {
                    StringBuffer filename = new StringBuffer(8);
                    filename.append("/");
                    filename.append(index);
                    filename.append(extensions[type]);
                    // Bit 32 makes even an image load as raw bytes, which getImageVariant then
                    // decodes with a palette; loadType 0 sends it to the default branch.
                    int loadType = (flags & 32) != 0 ? 0 : type;
                    switch (loadType) {
                        case 1:
                            cache[1][index] = Image.createImage(filename.toString());
                            break;
                        default:
                            cache[type][index] = readResourceBytes(filename.toString());
                            break;
                    }
                } else if ((flags & 64) != 0) {
                    loadPackedResource(type, index);
                } else {
                    throw new IOException("err res:" + type + "," + index);
                }
                ResourceManager.flags[offset + index] = (byte) (flags | 8);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Walks every entry in flags order, loading the ones marked preload (bit 4) from a separate
     * file or a pack. Each entry adds to loadCounter, but entries with no flags or already loaded
     * skip the progress call. Returns 0 on completion, which loadAndReport passes on as the
     * success code.
     */
    private static int loadAllResources() throws IOException, RecordStoreException {
        host.setStatusText(1);

        try {
            int resourceTypeCount = counts.length;
            // Summing counts from type 1 reproduces init's offsets, so flatIndex + resourceIndex
            // is each entry's flag slot.
            int flatIndex = 0;

            for(int resourceType = 1; resourceType < resourceTypeCount; ++resourceType) {
                int resourceCount = counts[resourceType];
                if (resourceCount >= 1) {
                    for(int resourceIndex = 0; resourceIndex < resourceCount; ++resourceIndex) {
                        waitWhilePaused();
                        byte resourceFlags = flags[flatIndex + resourceIndex];
                        if (resourceFlags == 0 || (resourceFlags & 8) != 0) {
                            ++loadCounter;
                        } else {
                            // Packed entries go straight to loadPackedResource, which keeps
                            // reusing the open pack while offsets rise.
                            if ((resourceFlags & 4) != 0) {
                                if ((resourceFlags & 2) != 0) {
                                    loadResource(resourceType, resourceIndex);
                                } else if ((resourceFlags & 64) != 0) {
                                    loadPackedResource(resourceType, resourceIndex);
                                }
                            }

                            host.setProgress(++loadCounter, offsets[0]);
                            Thread.yield();
                        }
                    }

                    flatIndex += resourceCount;
                }
            }
        } finally {
            // Runs even when loading throws, so the shared pack is not left open.
            closePack();
        }

        return 0;
    }

    /**
     * Maps the outcome to a finishProgress code: 0 for success, 4 for a full record store, 3 for
     * other record-store errors and 2 for anything else. RecordStoreFullException is a subclass of
     * RecordStoreException, so it must be caught first.
     */
    public static final void loadAndReport() {
        try {
            host.finishProgress(loadAllResources(), null);
        } catch (RecordStoreFullException exception) {
            host.finishProgress(4, null);
        } catch (RecordStoreException exception) {
            host.finishProgress(3, null);
        } catch (Exception exception) {
            host.finishProgress(2, null);
        }
    }

    public static final byte[] readResourceBytes(String resourcePath) throws IOException {
        byte[] streamBuffer = new byte[5120];
        InputStream inputStream = DorbeZo.getResourceAsStream(hostClass, resourcePath);
        DataInputStream dataStream = new DataInputStream(inputStream);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int readBytes;
        // Copies the stream in chunks of up to 5120 bytes until read returns 0 or less.
        for(int readSize = streamBuffer.length; (readBytes = dataStream.read(streamBuffer, 0, readSize)) > 0; outputStream.write(streamBuffer, 0, readBytes)) {
        }

        inputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * The index holds, for each type from 1, an int count followed by that many pairs of an int
     * offset and a byte pack id. loadPackedResource calls this lazily on the first packed load.
     */
    public static final void loadPackOffsets() throws IOException {
        InputStream inputStream = DorbeZo.getResourceAsStream(hostClass, "/1.rpk");
        DataInputStream dataStream = new DataInputStream(inputStream);
        packOffsets = new int[counts.length][];
        packIds = new byte[counts.length][];

        for(int i = 1; i < counts.length; ++i) {
            int dataCount = dataStream.readInt();
            packOffsets[i] = new int[dataCount + 1];
            packIds[i] = new byte[dataCount + 1];

            for(int j = 1; j <= dataCount; ++j) {
                packOffsets[i][j] = dataStream.readInt();
                packIds[i][j] = dataStream.readByte();
            }
        }

        dataStream.close();
    }

    /**
     * Clears all shared pack state, so the next packed load reopens its pack from the start;
     * keepPackOpen also ends up false.
     */
    private static void closePack() {
        try {
            if (packStream != null) {
                packStream.close();
            }
        } catch (Exception e) {
        }

        packStream = null;
        packData = null;
        keepPackOpen = false;
    }

    /**
     * lock is held only for the check, and the 100 ms sleep happens outside it; interrupts are
     * ignored and polling simply continues.
     */
    private static void waitWhilePaused() {
        while(true) {
            synchronized(lock) {
                if (!loadingPaused) {
                    return;
                }
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Reads one entry's bytes from its pack. The open stream is reused when it is on the same pack
     * and not yet past the start; otherwise the pack is reopened and skipped from byte 0, so
     * loading in rising offset order avoids rereading.
     */
    public static final void loadPackedResource(int type, int index) {
        try {
            int flatIndex = offsets[type] + index;
            int flags = ResourceManager.flags[flatIndex];

            if ((flags & 8) == 0) {
                if ((flags & 64) == 0) {
                    throw new IOException("err res:" + type + "," + index);
                }

                if (packOffsets == null) {
                    loadPackOffsets();
                }

                int startOffset = packOffsets[type][index];
                if (startOffset < 0) {
                    startOffset = 0;
                }

                // The next entry's offset normally marks the end, so starts of 100 and 340 give
                // 240 bytes; a negative next offset is used directly as the length instead.
                int endOffset = packOffsets[type][index + 1];
                // A stream at position 500 must be reopened to reach start 300, because it can
                // only skip forward.
                if (packStream == null || currentPackId != packIds[type][index] || packPosition > startOffset) {
                    if (packStream != null) {
                        packStream.close();
                        packStream = null;
                    }

                    packStream = DorbeZo.getResourceAsStream(hostClass, "/" + packIds[type][index] + ".rpk");
                    packData = new DataInputStream(packStream);
                    // skipBytes can skip fewer bytes than asked, so packPosition records the count
                    // actually skipped.
                    packPosition = packData.skipBytes(startOffset);
                } else {
                    packPosition += packData.skipBytes(startOffset - packPosition);
                }

                currentPackId = packIds[type][index];
                if (endOffset < 0) {
                    endOffset = -endOffset;
                } else if (startOffset >= 0) {
                    endOffset -= startOffset;
                }

                byte[] resourceBytes = new byte[endOffset];
                // readFully reads on until the whole entry is in, or throws at the end of the pack.
                packData.readFully(resourceBytes, 0, endOffset);
                // packPosition now sits at this entry's end, which is where the next sequential
                // entry starts.
                packPosition += endOffset;
                if (!keepPackOpen) {
                    try {
                        packStream.close();
                    } catch (IOException e) {}

                    packData = null;
                    packStream = null;
                }

                int loadType = (flags & 32) != 0 ? 0 : type;
                switch (loadType) {
                    case 1:
                        cache[1][index] = Image.createImage(resourceBytes, 0, resourceBytes.length);
                        break;
                    default:
                        cache[type][index] = resourceBytes;
                        break;
                }

                ResourceManager.flags[flatIndex] = (byte) (flags | 8);
            }
        } catch (Exception e) {
        }
    }
}
