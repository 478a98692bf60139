/*
 * Builds and draws the pieces of a small menu and dialog toolkit in one element class. The low
 * byte of typeFlags picks the kind: 1 frame, 2 box, 3 image or scroll arrow, 4 text, 5 marquee, 6
 * loading title and 7 grid or list. Static factories fill the shared fields, often packing two
 * 16-bit values into one int. paint, tick and lookup each dispatch on the kind, and frames and
 * boxes recurse into their children. Input passes first to the element's Timeline, then to its
 * skin, then to the kind's handler, which may return a tagged Object array describing a selection
 * or a cursor move.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiElement extends Panel
{
    public int typeFlags; // low byte: element kind, high byte: kind-specific flags
    /**
     * Meaning depends on the kind: packed cell width and height for grids, pixel text width for
     * text and marquee, bar height for the title, top arrow color for arrows, and the state of the
     * advance machine for frames.
     */
    public int metric;
    /**
     * Text alignment bits for text (1 centers horizontally, 8 right-aligns, 2 centers vertically,
     * 0x20 bottom-aligns), a style switch for list rows, the bottom arrow color for arrows, or a
     * frame's alignment.
     */
    public int alignment;
    /**
     * Packed offsets: horizontal in the high 16 bits, vertical in the low 16 bits; frames, boxes,
     * grids and marquees translate by them before drawing.
     */
    public int margin;
    /**
     * Packed like margin; paint and paintBackground inset the element by these amounts on each
     * side.
     */
    public int padding;
    /**
     * Optional timeline; when present, lookup asks it first, and text and marquee painting read
     * its segment index and progress.
     */
    public Timeline scroller;
    public Object content; // text, image, child element(s) or cursor pair, depending on the kind
    /**
     * Row data for lists (int string ids in mode 1, String values in mode 2), or an Integer
     * outline color for text.
     */
    public Object itemData;
    /**
     * Optional int array parallel to itemData; buildTransition swaps an entry with itemData's
     * entry each time that row is fired.
     */
    public Object swapData;
    public Object font;
    /**
     * When set, its paintPanel, paintCell and onAction hooks get the first chance to draw or
     * handle this element.
     */
    public GameState skin;
    /**
     * Arrow index 0 to 3 for arrows, or an image key whose high 16 bits select a variant tier when
     * image flag 2 is set.
     */
    public int imageRef;
    /**
     * Text color for text, marquee and title kinds.
     */
    public int color2;
    /**
     * Distinct marker instances placed first in the arrays buildTransition returns, so a caller
     * can tell the result shapes apart by identity.
     */
    public static final Object SWAP_TAG = new Object();
    public static final Object PAIR_TAG = new Object();
    public static final Object QUAD_TAG = new Object();

    public UiElement(final int width, final int height)
    {
        super(width, height);
        // -1 means no image key and no text color until a factory sets them.
        imageRef = -1;
        color2 = -1;
    }

    /**
     * Flags 8 without bit 1 make paintImage call paintArrows, so the key acts as the arrow index 0
     * to 3 rather than an image lookup.
     */
    public static final UiElement createImage(final int key, final int width, final int height)
    {
        final UiElement panel = new UiElement(width, height);
        panel.typeFlags = 0x0803;
        panel.imageRef = key;

        return panel;
    }
    /**
     * Makes a grid of kind 7 with flag 4 whose size is exactly cols by rows cells and whose two
     * Odometers track the selected column and row.
     */
    public static final UiElement createGrid(final int cols, final int rows, final int cellW, final int cellH)
    {
        final UiElement cursor = new UiElement(cols * cellW, rows * cellH);
        cursor.typeFlags = 0x0407;
        cursor.content = new Odometer[] {
            Odometer.ofTwo(cols, 1),
            Odometer.ofTwo(rows, 1)
        };
        // Packed so paintGrid reads the cell width from the high 16 bits and the cell height from
        // the low 16 bits.
        cursor.metric = cellW << 16 | cellH;

        return cursor;
    }

    /**
     * Returns a vertical box of up arrow, list and down arrow whose total height fits windowHeight
     * minus the vertical padding; the list shows at most maxVisible rows and scrolls through the
     * rest.
     */
    public static final UiElement createList(final int mode, final Object items, final Object swapItems, final int maxVisible, final Object fnt, final int margin, final int windowHeight, final int windowWidth, final int windowPad, final int arrowTopColor, final int arrowBottomColor, final UiElement[] listOut)
    {
        // Derived list item area
        final int listW = windowWidth - (windowPad >>> 16) * 2;
        // Each row is the font height plus the vertical margin above and below, matching the dy
        // steps paintGrid adds around each cell.
        final int rowH = (margin & 0xFFFF) * 2 + TextUtil.getFontHeight(fnt);

        // Scroll arrows
        final UiElement upArrow = createImage(0, listW, 10);
        upArrow.metric = arrowTopColor;
        upArrow.alignment = arrowBottomColor;

        // Height left after removing the top and bottom padding and both 10-pixel arrows.
        int remaining = windowHeight - (windowPad & 0xFFFF) * 2;
        remaining -= upArrow.height;

        final UiElement downArrow = createImage(1, listW, 10);
        downArrow.metric = arrowTopColor;
        downArrow.alignment = arrowBottomColor;

        remaining -= downArrow.height;

        // Derive visible count
        final int visibleRows = remaining / rowH;
        // Example: windowHeight 120 with vertical pad 5 leaves 110, minus 20 for arrows is 90;
        // with font height 14 and vertical margin 3, rowH is 20, so 4 rows fit, and maxVisible 6
        // yields 4 displayed rows of 80 pixels.
        final int displayed = (maxVisible < visibleRows) ? maxVisible : visibleRows;

        // Build list cursor
        final UiElement cursor = new UiElement(listW, rowH * displayed);
        // Cell height is the font height and cell width is listW minus both horizontal margins, so
        // a row plus its margins spans exactly listW by rowH in paintGrid.
        cursor.metric = TextUtil.getFontHeight(fnt) | (listW - (margin >>> 16) * 2) << 16;
        cursor.margin = margin;
        cursor.font = fnt;
        // The mode becomes the kind-specific byte that paintGrid and buildTransition switch on: 1
        // draws string ids, 2 draws String values.
        cursor.typeFlags = (mode << 8) | 0x07;

        // Only modes 1 and 2 get a vertical Odometer covering all items with a window of the
        // displayed count.
        Odometer verticalCursor = null;
        if (mode == 1)
            verticalCursor = Odometer.ofThree(maxVisible, displayed);
        else if (mode == 2)
            verticalCursor = Odometer.ofTwo(maxVisible, displayed);

        cursor.content = new Odometer[] {
            Odometer.ofOne(),
            verticalCursor
        };
        cursor.itemData = items;
        cursor.swapData = swapItems;

        // listOut lets the caller reach the inner list element, because the method returns the
        // box that wraps it.
        if (listOut != null)
            listOut[0] = cursor;

        // Connect arrows to shared vertical cursor
        upArrow.content = verticalCursor;
        // Both arrows hold the list's vertical Odometer, so they hide themselves at the top or
        // bottom as the list cursor moves, without any extra update step.
        downArrow.content = verticalCursor;

        // Stack arrows and list vertically
        final Vector cursors = new Vector();
        cursors.addElement(upArrow);
        cursors.addElement(cursor);
        cursors.addElement(downArrow);

        // The box is windowWidth wide and 20 plus rowH times displayed tall; the padding applied
        // afterwards insets its drawing.
        final UiElement result = UiElement.createVerticalBox(cursors, windowWidth);
        result.padding = windowPad;

        return result;
    }

    /**
     * Makes the kind-6 loading header: a centered title line followed by an 8-pixel progress bar,
     * hence the font height plus 8.
     */
    public static final UiElement createTitle(final Object fnt, final int windowWidth)
    {
        final int rowHeight = TextUtil.getFontHeight(fnt) + 8;
        final UiElement header = new UiElement(windowWidth, rowHeight);
        header.metric = 8;
        header.font = fnt;
        header.typeFlags = 0x06;
        header.color2 = 0xF4B901;
        header.color = 0x0;

        return header;
    }

    /**
     * Makes a single-line text element with its text centered both ways.
     */
    public static final UiElement createText(final String body, final Object fnt, final int txtColor, final int windowWidth, final int pad)
    {
        final int rowHeight = pad * 2 + TextUtil.getFontHeight(fnt);
        final UiElement label = new UiElement(windowWidth, rowHeight);
        label.font = fnt;
        label.color2 = txtColor;
        label.typeFlags = 0x04;
        label.alignment = 3;
        // Must come after font is set, because setText measures the width with the element's font.
        label.setText(body);

        return label;
    }

    /**
     * Wraps a text element in a Timeline that blinks it: even segments hide it, odd segments show
     * it.
     */
    public static final UiElement createAnimatedText(final String text, final Object fnt, final int textColor, final int width, final int pad, final int shownTime, final int hiddenTime, final int blinks, final UiElement parent, final int extraSegments, final int startDelay)
    {
        final UiElement label = UiElement.createText(text, fnt, textColor, width, pad);

        // Build animation timeline: even segments hide the text, odd ones show it
        final boolean infinite = (blinks == Integer.MAX_VALUE);
        // A finite run of blinks 3 and extraSegments 1 gives 7 segments, startDelay plus
        // hiddenTime, shownTime, hiddenTime, shownTime, hiddenTime, shownTime, hiddenTime, ending
        // hidden; the infinite case loops one hide and one show pair.
        final int segmentCount = infinite ? 2 : blinks * 2 + extraSegments;
        final int[] timings = new int[segmentCount];

        for (int i = 0; i < segmentCount; i++)
        {
            if ((i & 1) == 0)
            {
                final int extra = (i == 0) ? startDelay : 0;
                timings[i] = extra + hiddenTime;
            }
            else
            {
                timings[i] = shownTime;
            }
        }

        // The parent, when given, is passed to the Timeline in place of the label itself.
        final UiElement target = (parent != null) ? parent : label;
        label.scroller = new Timeline(target, timings, infinite);

        return label;
    }

    /**
     * Makes a kind-5 scrolling line; the six Timeline segments start empty and are sized by
     * setMarqueeText from the text width.
     */
    public static final UiElement createMarquee(final String marqueeText, final Object fnt, final int textColor, final int windowWidth, final int pad, final int sideMargin, final UiElement listener)
    {
        final int textHeight = pad * 2 + TextUtil.getFontHeight(fnt);
        final UiElement marquee = new UiElement(windowWidth, textHeight);
        marquee.font = fnt;
        marquee.color2 = textColor;
        marquee.typeFlags = 0x05;

        final int[] timings = new int[6];
        final UiElement driver = (listener != null) ? listener : marquee;
        marquee.scroller = new Timeline(driver, timings, true);
        // margin and scroller must be set before setMarqueeText, which reads the side margin and
        // writes the segment lengths.
        marquee.margin = sideMargin << 16 | pad;
        marquee.setMarqueeText(marqueeText);

        return marquee;
    }

    public static final UiElement createVerticalBox(final Vector children, final int width)
    {
        return UiElement.buildBox(false, children, width);
    }

    public static final UiElement createImagePanel(final Image image, final int width, final int height)
    {
        final UiElement panel = new UiElement(width, height);
        // Flags 5 set bits 1 and 4, so paintImage draws the Image held in content, centered.
        panel.typeFlags = 0x0503;
        panel.content = image;

        return panel;
    }

    /**
     * Wraps child in a border on every side and gives both the same skin; frame input reaches the
     * child only after the advance state machine reaches state 2.
     */
    public static final UiElement createFrame(final UiElement child, final int border, final int delay, final GameState skin, final int alignment, final int background)
    {
        child.skin = skin;
        final UiElement frame = new UiElement(child.width + border * 2, child.height + border * 2);
        frame.typeFlags = 0x01;
        frame.content = child;

        // With a delay, a single non-looping segment of that length must play before advance
        // passes input on; with no delay there is no scroller, so the first advance goes straight
        // to state 2.
        if (delay != 0)
            frame.scroller = new Timeline(skin == null ? frame : skin, new int[] { delay }, false);

        frame.color = background;
        frame.metric = 0;
        frame.alignment = alignment;
        // The same border is packed into both halves so paintInner offsets the child by border on
        // each axis.
        frame.margin = border << 16 | border;
        // Ticking the frame ticks the child, which resets a grid child's cursor to its starting
        // cell.
        frame.tick();

        return frame;
    }

    /**
     * Sums the children along the main axis and uses crossSize for the other; the axis (1
     * horizontal, 0 vertical) goes into the kind byte so paintBox steps the right way.
     */
    private static UiElement buildBox(final boolean horizontal, final Vector children, final int crossSize)
    {
        final Panel[] panels = new Panel[children.size()];
        children.copyInto(panels);
        int axis = 0;
        int boxHeight = 0;
        int boxWidth = 0;

        for (int i = 0; i < panels.length; i++)
        {
            if (horizontal)
            {
                boxWidth = panels[i].width + boxWidth;
                axis = 1;
                boxHeight = crossSize;
            }
            else
            {
                boxHeight = panels[i].height + boxHeight;
                boxWidth = crossSize;
                axis = 0;
            }
        }

        // With no children the loop never runs, so both sizes stay 0 and crossSize is not applied.
        final UiElement box = new UiElement(boxWidth, boxHeight);
        box.typeFlags = axis << 8 | 0x02;
        box.content = panels;

        return box;
    }

    /**
     * Interleaves empty Panels before, between and after the children and splits space among these
     * gaps as evenly as possible.
     */
    public static final void distributeSpacing(final Vector children, final boolean horizontal, final int space, final int crossDim)
    {
        final int n = children.size() + 1;

        // Inserting at i times 2 turns [A, B] into [gap, A, B], then [gap, A, gap, B], then [gap,
        // A, gap, B, gap], so gaps end up at every even index.
        for (int i = 0; i < n; i++)
            children.insertElementAt(new Panel(), i * 2);

        // The remainder goes one pixel each to the first gaps: space 10 over 3 gaps gives 4, 3, 3.
        final int base = space / n;
        final int extra = space % n;

        for (int i = 0; i < children.size(); i += 2)
        {
            final Panel gap = (Panel) children.elementAt(i);
            final int len = (((i / 2) < extra) ? 1 : 0) + base;

            // A gap whose share is 0 keeps the size the Panel was created with.
            if (0 == len)
                continue;

            if (horizontal) {
                gap.width = crossDim;
                gap.height = len;
            } else {
                gap.width = len;
                gap.height = crossDim;
            }
        }

    }

    /**
     * Paints the children in order, stepping the origin by each child's width along a horizontal
     * axis or by its height along a vertical one.
     */
    private void paintBox(final Graphics graphics, final int axis)
    {
        final int dx = margin >>> 16;
        final int dy = margin & 0xFFFF;
        graphics.translate(dx, dy);

        final Panel[] panelContent = (Panel[]) content;
        int offsetX = 0;
        int offsetY = 0;

        for (int i = 0; i < panelContent.length; i++)
        {
            final Panel panel = panelContent[i];
            panel.paint(graphics);
            final int adjX = (axis == 1) ? panel.width : 0;
            final int adjY = (axis == 1) ? 0 : panel.height;
            offsetX += adjX;
            offsetY += adjY;
            graphics.translate(adjX, adjY);
        }

        // Undoing the summed steps and then the margin leaves the Graphics translation as it was
        // on entry.
        graphics.translate(-offsetX, -offsetY);
        graphics.translate(-dx, -dy);
    }

    public static final UiElement createHorizontalBox(final Vector children, final int height)
    {
        return UiElement.buildBox(true, children, height);
    }

    /**
     * Bit 1 draws an image centered in the element; otherwise bit 8 draws the scroll arrows
     * instead.
     */
    private void paintImage(final Graphics graphics, final int flags)
    {
        if ((flags & 1) != 0)
        {
            Image img = null;
            if ((flags & 2) != 0)
            {
                // The high 16 bits of imageRef select the tier and the low 16 bits the key.
                final int tier = imageRef >>> 16;
                img = ResourceManager.getImageVariant(imageRef & 0xFFFF, tier);
            }
            else if ((flags & 4) != 0)
                img = (Image) content;
            else
                img = ResourceManager.getImage(imageRef);

            graphics.drawImage(img, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        else if ((flags & 8) != 0)
            paintArrows(graphics);
    }

    /**
     * Every child is queried even after one answers, so each child sees the input; when several
     * answer, the last non-null result wins.
     */
    private Object queryChildren(final int dx, final int dy)
    {
        final Panel[] panelContent = (Panel[]) content;
        Object result = null;

        for (int i = 0; i < panelContent.length; i++) {
            final Object r = panelContent[i].lookup(dx, dy);
            if (null != r)
                result = r;
        }

        return result;
    }

    /**
     * Draws the grid cell by cell; each cell gets a dx and dy margin before it and a dx or dy
     * margin after it, with the selected cell highlighted.
     */
    private void paintGrid(final Graphics graphics, final int flags)
    {
        final Odometer[] dims = (Odometer[]) content;
        final Odometer horizontal = dims[0];
        final Odometer vertical = dims[1];
        final int colSel = horizontal.getValue();
        final int rowSel = vertical.getValue();
        final int cellW = metric >>> 16;
        final int cellH = metric & 0xFFFF;
        final int dx = margin >>> 16;
        final int dy = margin & 0xFFFF;

        int cols = horizontal.limit;
        int rows = 0;
        int startRow = 0;

        // List modes, and a mode-4 grid whose vertical Odometer has length 3, draw a window: it
        // starts at row vertical.count and spans vertical.next.limit rows; other grids draw all
        // vertical.limit rows from row 0.
        if ((flags == 1) || (flags == 2) || ((flags == 4) && (vertical.getLength() == 3)))
        {
            startRow = vertical.count;
            rows = vertical.next.limit;
        }
        else
            rows = vertical.limit;

        int offsetX = 0;
        for (int c = 0; c < cols; c++)
        {
            graphics.translate(dx, 0);
            offsetX += dx;
            int offsetY = 0;

            for (int r = startRow; r < (startRow + rows); r++)
            {
                graphics.translate(0, dy);
                offsetY += dy;

                // r is the absolute item row, so it matches the selected row even when the window
                // starts further down.
                final boolean isHighlight = c == colSel && r == rowSel;

                boolean skinHandled = (null != skin);
                // A skin that returns true has drawn this cell itself and the built-in drawing is
                // skipped.
                skinHandled = skinHandled && skin.paintCell(graphics, this, c, r, isHighlight, cellW, cellH);

                if (!skinHandled)
                {
                    final int fontH = TextUtil.getFontHeight(font);
                    final int lineY = (cellH - fontH) / 2;

                    switch (flags)
                    {
                        case 1:
                            {
                                // Multi-choice cell
                                final int choice = ((int[])itemData)[r];
                                final String msg = Strings.getString(choice);
                                final int tw = TextUtil.getTextWidth(font, msg);
                                final int lineX = (cellW - tw) / 2;

                                if (isHighlight){
                                    graphics.setColor(0x40);
                                    graphics.fillRoundRect(lineX - 4, lineY - 2, tw + 8, fontH + 4, 10, 10);
                                    graphics.setColor(0xC000);
                                    graphics.fillRoundRect(lineX - 4 + 1, lineY - 2 + 1, tw + 6, fontH + 2, 10, 10);

                                    TextUtil.drawText(font, graphics, 0xFFFFFF, msg, lineX, lineY, Graphics.TOP | Graphics.LEFT, -1);
                                }
                                else
                                    TextUtil.drawText(font, graphics, 0xFFFF00, msg, lineX, lineY, Graphics.TOP | Graphics.LEFT, -1);
                            }
                            break;

                        case 2:
                            {
                                final String msg = ((String[]) itemData)[r];
                                if (1 == alignment)
                                    TextUtil.drawText(font, graphics, 0xFFFFFF, msg, cellW / 2, lineY, Graphics.TOP | Graphics.HCENTER, -1);
                                else
                                    TextUtil.drawText(font, graphics, 0x00FF00, msg, 0, lineY, 0, -1);
                            }
                            break;

                        default:
                            break;
                    }
                }

                // Steps past the cell and its lower margin; a row then totals cellH plus twice dy.
                graphics.translate(0, cellH + dy);
                offsetY += cellH + dy;
            }

            // Moves to the next column and cancels the accumulated vertical steps so each column
            // starts at the top.
            graphics.translate(cellW + dx, -offsetY);
            offsetX += cellW + dx;
        }

        graphics.translate(-offsetX, 0);
    }

    /**
     * Turns an input code into a result: bit 0x8000 fires the current cell, while the direction
     * codes move the cursor and report new and old positions.
     */
    private Object buildTransition(final int direction, final int evt)
    {
        final Odometer[] dims = (Odometer[]) content;
        Object[] result = null;

        final Odometer horizontal = dims[0];
        final Odometer vertical = dims[1];
        final int col = horizontal.getValue();
        final int row = vertical.getValue();

        // Firing in mode 1 returns the command at the selected row; in grid mode 4 it returns the
        // selected column and row; other modes fall through to the movement switch.
        if (direction == 0x8000)
        {
            switch (evt)
            {
                case 1:
                    {
                        final int[] commands = (int[])itemData;
                        final int newCommand = commands[row];
                        result = new Object[] { SWAP_TAG, new Integer(newCommand) };

                            // Swapping the row's command with its swap entry makes the row
                            // alternate between two commands: with commands[2] 5 and swap[2] 9,
                            // the first fire returns 5 and the next returns 9.
                            if (null != swapData)
                            {
                                final int[] swap = (int[])swapData;
                                final int oldCommand = commands[row];
                                commands[row] = swap[row];
                                swap[row] = oldCommand;
                            }
                    }
                    return result;

                case 4:
                    {
                        final Object[] oldHorizontal = new Object[] { new Integer(col), null };
                        final Object[] oldVertical = new Object[] { new Integer(row), null };
                        result = new Object[] { PAIR_TAG, oldHorizontal, oldVertical };
                    }
                    return result;

                default:
                    break;
            }
        }

        // Clearing bit 0x8000 leaves only the direction code, so an input of 0x8000 alone matches
        // no case and returns null.
        final int move = direction & 0x7FFF;
        switch (move)
        {
            case 0x0800: // Up
            case 0x1000: // Down
                // Only when carry returns 0 is a QUAD_TAG array built, holding the new column, new
                // row, old column and old row.
                if (0 == vertical.carry(move == 0x1000 ? 1 : -1))
                {
                    result = new Object[] {
                        QUAD_TAG,
                        new Object[] { new Integer(horizontal.getValue()), null },
                        new Object[] { new Integer(vertical.getValue()), null },
                        new Object[] { new Integer(col), null },
                        new Object[] { new Integer(row), null }
                    };
                }
                break;

            case 0x2000: //left
            case 0x4000: //right
                if (0 == horizontal.carry(move == 0x4000 ? 1 : -1))
                {
                    result = new Object[] {
                        QUAD_TAG,
                        new Object[] { new Integer(horizontal.getValue()), null },
                        new Object[] { new Integer(vertical.getValue()), null },
                        new Object[] { new Integer(col), null },
                        new Object[] { new Integer(row), null }
                    };
                }
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Skips drawing while a timeline sits in an even segment, which is how blinking text is
     * hidden.
     */
    private void paintText(final Graphics graphics)
    {
        boolean inhibit = null != scroller;
        inhibit = inhibit && (scroller.segmentIndex % 2) == 0;

        if (!inhibit)
        {
            final String str = (String)content;
            final int tw = metric;
            final int flags = alignment;
            final int fontH = TextUtil.getFontHeight(font);
            int x = 0;
            int y = 0;

            // Horizontal placement uses the width cached in metric by setText, so the text must be
            // set through setText for centering to be right.
            if ((flags & 1) != 0)
                x = (width - tw) / 2;
            else if ((flags & 8) != 0)
                x = width - tw;

            if ((flags & 2) != 0)
                y = (height - fontH) / 2;
            else if ((flags & 0x20) != 0)
                y = height - fontH;

            int outlineColor = -1;
            // An Integer in itemData is passed as the outline color; otherwise -1 is passed.
            if (itemData != null)
            {
                outlineColor = ((Integer) itemData).intValue();
            }

            TextUtil.drawText(font, graphics, color2, str, x, y, 0, outlineColor);
        }

    }

    /**
     * Slides the text through a clipped window in phases set by the scroller's segment: slide in,
     * pause, scroll the overflow, pause, slide out.
     */
    private void paintMarquee(final Graphics graphics)
    {
        final String text = (String) content;
        final int count = scroller.offset;
        final int duration = scroller.segmentLength;
        int offset = metric; // text width
        final int dx = margin >>> 16;
        final int dy = margin & 0xFFFF;
        final int visW = width - dx * 2;
        final int mode = scroller.segmentIndex;

        switch (mode)
        {
            case 0:
                // Segment 0 moves the text in from the right edge: with width 100 and side margin
                // 5, visW is 90, and halfway through offset 45 places the text at x 50.
                offset = visW * count / duration;
                break;

            case 1:
                offset = visW;
                break;

            case 2:
                // Segment 2 moves the offset from visW up to the text width, so the text's right
                // end ends at the right clip edge; a 150-pixel text ends at x minus 55.
                offset = (offset - visW) * count / duration + visW;
                break;

            case 3:
                break;

            case 4:
                // Slide-out starts from the larger of text width and visW so a short text leaves
                // from where it stopped.
                if (offset <= visW)
                    offset = visW;
                offset = visW * count / duration + offset;
                break;

            case 5:
                offset = 0;
                break;

            default:
                offset = 0;
                break;
        }

        final int clipX = dx;
        final int clipY = 0;
        final int clipW = visW;
        final int clipH = height;
        graphics.setClip(clipX, clipY, clipW, clipH);

        // x is measured back from the right side of the visible window, so a larger offset moves
        // the text further left.
        final int x = width - dx - offset;
        final int y = dy;
        TextUtil.drawText(font, graphics, color2, text, x, y, 0, -1);

        GraphicsUtil.resetClip(graphics);
    }

    /**
     * Draws the centered loading title and a progress bar below it from the shared GameCanvas
     * loading fields.
     */
    private void paintTitle(final Graphics graphics)
    {
        final String title = GameCanvas.loadingTitle;
        final int fontH = TextUtil.getFontHeight(font);

        if (null != title)
           TextUtil.drawText(font, graphics, color2, title, width / 2, 0, Graphics.TOP | Graphics.HCENTER, -1);

        final int barW = width / 2;
        final int barH = metric;
        GraphicsUtil.drawBar(graphics, width / 2, fontH, barW, barH, GameCanvas.loadingProgress, GameCanvas.loadingTotal, 0xF4B901, 0xFFFF00, 0xF4B901, 0x01);
    }

    /**
     * Draws one scroll arrow chosen by imageRef: 0 and 1 vertical, 2 and 3 horizontal, each in the
     * metric and alignment colors.
     */
    private void paintArrows(final Graphics g)
    {
        if (imageRef < 0 || imageRef > 3)
            return;

        final Odometer itemOdometer = (Odometer)content;
        final boolean topMost = itemOdometer.isZero();
        final boolean bottomMost = itemOdometer.isFull();

        final int ARROW_SIZE = 7;
        final int topColor = metric;
        final int bottomColor = alignment;

        // Arrows 0 and 2 disappear when the shared Odometer is at zero, and arrows 1 and 3 when it
        // is full, so only usable directions show.
        if ((imageRef == 0) && !topMost)
            Util2.fillGradient(g, true, (width - ARROW_SIZE) / 2, ARROW_SIZE, ARROW_SIZE, 4, topColor, bottomColor, 1, -1, 0, 0);
        else if ((imageRef == 1) && !bottomMost)
            Util2.fillGradient(g, true, (width - ARROW_SIZE) / 2, 3, ARROW_SIZE, 4, topColor, bottomColor, 1, 1, 0, 0);
        else if ((imageRef == 2) && !topMost)
            Util2.fillGradient(g, false, ARROW_SIZE, (height - ARROW_SIZE) / 2, 4, ARROW_SIZE, topColor, bottomColor, 1, -1, 0, 0);
        else if ((imageRef == 3) && !bottomMost)
            Util2.fillGradient(g, false, 3, (height - ARROW_SIZE) / 2, 4, ARROW_SIZE, topColor, bottomColor, 1, 1, 0, 0);
    }

    /**
     * Advances the scroller with dx first; a non-null result from it replaces any kind-specific
     * handling for this call.
     */
    @Override
    public final Object lookup(final int dx, final int dy)
    {
        Object result = null;
        if (null != scroller)
            result = scroller.advance(dx);

        final int type = typeFlags & 0x00FF;
        final int evt = typeFlags >>> 8;

        return resolveKind(type, evt, dx, dy, result);
    }

    /**
     * Resolution order: the contextual result, then the skin's onAction, then the kind handler;
     * kinds other than 7, 1 and 2 yield null.
     */
    public Object resolveKind(final int type, final int evt, final int dx, final int dy, final Object contextual)
    {
        Object result = null;

        if (null != contextual)
            result = contextual;
        else
        {
            if (null != skin){
                result = skin.onAction(this, dx, dy);
                if (null != result)
                    return result;
            }

            switch (type)
            {
                case 0x07: result = buildTransition(dy, evt); break; // grids and lists
                case 0x01: result = advance(dx, dy); break;
                case 0x02: result = queryChildren(dx, dy); break;
                default: result = null; break;
            }
        }

        return result;
    }

    /**
     * Returns null; non-final, so subclasses can override this hook.
     */
    public Object onScrollQuery(final Timeline timeline)
    {
        return null;
    }

    /**
     * Caches the pixel width in metric for paintText's alignment, measured with the current font.
     */
    public final void setText(final String value)
    {
        metric = TextUtil.getTextWidth(font, value);
        content = value;
    }

    /**
     * Does nothing; subclasses can override this hook.
     */
    public void onScrollUpdate(final Timeline timeline)
    {
    }

    /**
     * Runs a frame's state machine in metric: 0 starts the delay, 1 waits for it to finish, 2
     * forwards input to the child; the return value is always null.
     */
    public final Object advance(final int dx, final int dy)
    {
        switch (metric)
        {
            case 0x00:
                if (null != scroller)
                {
                    scroller.start(1);
                    metric = 0x01;
                }
                else
                    metric = 0x02;
                break;

            // When the scroller has stopped (speed 0), direction 1 moves on to forwarding; any
            // other direction goes back to state 0.
            case 0x01:
                if (null != scroller && 0 == scroller.playbackSpeed)
                {
                    if (scroller.direction == 1)
                        metric = 0x02;
                    else
                        metric = 0x00;
                }
                break;

            case 0x02:
                {
                    final UiElement child = (UiElement)content;
                    child.lookup(dx, dy);
                }
                break;
        }

        return null;
    }

    /**
     * Sizes the six marquee segments at 16 time units per visible pixel and restarts the scroll.
     */
    public final void setMarqueeText(final String value)
    {
        content = value;
        final int textW = TextUtil.getTextWidth(font, value);
        final int dx = margin >>> 16;
        final int mainLen = width - dx * 2;

        metric = textW;

        final int[] timings = scroller.segmentLengths;

        // Slide-in and slide-out each span the visible width; segments 1, 3 and 5 are zero-length.
        timings[0] = mainLen * 16;
        timings[1] = 0;
        // The overflow phase lasts only while the text is wider than the window: 150 pixels in a
        // 90-pixel window gives 960 units.
        if (textW > mainLen)
        {
            timings[2] = (textW - mainLen) * 16;
            timings[3] = 0;
        }
        else
        {
            timings[2] = 0;
            timings[3] = 0;
        }
        timings[4] = mainLen * 16;
        timings[5] = 0;

        scroller.setSegments(timings);
        scroller.start(1);
    }

    /**
     * Frames and boxes pass the tick to their children; grids and lists reset their cursor to the
     * first column and starting row.
     */
    @Override
    public final void tick()
    {
        final int type = typeFlags & 0x00FF;
        switch (type)
        {
            case 0x01:
                {
                    final UiElement child = (UiElement)content;
                    child.tick();
                }
                break;

            case 0x02:
                {
                    final Panel[] panelContent = (Panel[]) content;
                    for (int i = 0; i < panelContent.length; i++)
                    {
                        final Panel panel = panelContent[i];
                        panel.tick();
                    }
                }
                break;

            case 0x07:
                {
                    final Odometer[] dims = (Odometer[]) content;
                    final Odometer horizontal = dims[0];
                    final Odometer vertical = dims[1];
                    horizontal.setValue(0);
                    // Lists using GameState.menuIds start on row 1 instead of row 0.
                    vertical.setValue(itemData == GameState.menuIds ? 1 : 0);
                }
                break;
        }
    }

    /**
     * Draws the background, insets by padding, and draws the kind's content unless the skin's
     * paintPanel reports that it drew the element.
     */
    @Override
    public final void paint(final Graphics graphics)
    {
        paintBackground(graphics);
        final int dx = padding >>> 16;
        final int dy = padding & 0xFFFF;
        graphics.translate(dx, dy);

        boolean skinHandled = null != skin;
        skinHandled = skinHandled && skin.paintPanel(graphics, this);

        final int type = typeFlags & 0x00FF;
        final int evt = typeFlags >>> 8;

        if (!skinHandled)
        {
            switch (type)
            {
                case 0x07: paintGrid(graphics, evt); break;
                case 0x03: paintImage(graphics, evt); break;
                case 0x04: paintText(graphics); break;
                case 0x02: paintBox(graphics, evt); break;
                case 0x05: paintMarquee(graphics); break;
                case 0x06: paintTitle(graphics); break;
                case 0x01: paintInner(graphics); break;
            }
        }

        graphics.translate(-dx, -dy);
    }

    /**
     * Fills the padded area: a color of 0 or more is a solid fill, -3 a bordered rounded panel, -2
     * a vertical gradient, and any other negative color draws nothing.
     */
    @Override
    public final void paintBackground(final Graphics graphics)
    {
        final int dx = padding >>> 16;
        final int dy = padding & 0xFFFF;
        graphics.translate(dx, dy);

        final int objectWidth = width - dx * 2;
        final int objectHeight = height - dy * 2;

        switch (color)
        {
            default:
                if (color >= 0)
                {
                    graphics.setColor(color);
                    graphics.fillRect(0, 0, objectWidth, objectHeight);
                }
                break;

            case -3:
                {
                    final int SHADOW_DEPTH = 3;

                    for (int i = 0; i < SHADOW_DEPTH; i++)
                    {
                        // Each layer is smaller and brighter than the last: layer 0 is black,
                        // layer 1 is 97, 67, 20 and layer 2 is 194, 135, 40, with corner radii 7,
                        // 6 and 5.
                        final int red = i * 194 / 2;
                        final int rad = 7 - i;

                        graphics.setColor((red + 0) << 16 | (i * 135 / 2 + 0) << 8 | (i * 40 / 2 + 0));
                        graphics.fillRoundRect(i, i, objectWidth - i * 2, objectHeight - i * 2, rad * 2, rad * 2);
                    }

                    graphics.setColor(0x000000);
                    graphics.drawRoundRect(3, 3, objectWidth - 6 - 1, objectHeight - 6 - 1, 8, 8);
                }

                break;

            case -2:
                Util2.fillGradient(graphics, true, 0, 0, objectWidth, objectHeight, 0xFF, 0x40, 0, 1, 0, 0);
                break;
        }

        graphics.translate(-dx, -dy);
    }

    /**
     * Draws a frame's child offset by the border stored in margin and restores the translation
     * afterwards.
     */
    public final void paintInner(final Graphics graphics)
    {
        final int dx = margin >>> 16;
        final int dy = margin & 0xFF;
        graphics.translate(dx, dy);
        final UiElement panel = (UiElement)content;
        panel.paint(graphics);
        graphics.translate(-dx, -dy);
    }
}
