/**
 * Tracks a position moving through consecutive segments of given lengths, in either direction, at
 * playbackSpeed units per unit of delta. start resets to the first or last segment, advance moves
 * the position and steps segmentIndex across each boundary it passes, and setSegments installs the
 * lengths. A listener is asked through onScrollQuery before each crossing and told through
 * onScrollUpdate after start and after each step. At the end the timeline restarts if loop is set
 * and otherwise stops.
 */
public final class Timeline
{

    public int position;
    /**
     * Going forward, segmentEntry is the current segment's first position and segmentBoundary its
     * last; going backward, segmentEntry is its last and segmentBoundary its first.
     */
    public int segmentEntry;
    public int direction;
    public int playbackSpeed;
    public int offset;
    public int segmentLength;
    private boolean segmentsReplaced;
    public UiElement listener;
    public boolean loop;
    public int segmentCount;
    public int segmentBoundary;
    public int segmentIndex;
    public int totalLength;
    public int segmentLengths[];
    public boolean segmentVisited[];

    public Timeline(UiElement listener, int segmentLengths[], boolean loop)
    {
        this.listener = listener;
        segmentLength = 1;
        if (segmentLengths != null)
        {
            setSegments(segmentLengths);
        }
        this.loop = loop;
    }

    public final void start(int count)
    {
        // Needs setSegments first. The sign of count picks the direction and its size the speed,
        // while 0 only clears the visited flags.
        if (count > 0)
        {
            playbackSpeed = count;
            direction = 1;
            segmentIndex = 0;
            position = 0;
            offset = 0;
            int len = segmentLengths[0];
            segmentLength = len - 1;
            segmentEntry = 0;
            segmentBoundary = len - 1;
            if (listener != null)
            {
                listener.onScrollUpdate(this);
            }
        }
        else if (count < 0)
        {
            playbackSpeed = -count;
            direction = -1;
            segmentIndex = segmentCount - 1;
            position = totalLength - 1;
            int len = segmentLengths[segmentCount - 1];
            segmentLength = len - 1;
            segmentEntry = totalLength - 1;
            offset = len - 1;
            segmentBoundary = totalLength - len;
            if (listener != null)
            {
                listener.onScrollUpdate(this);
            }
        }
        for (int i = 0; i < segmentCount; i++)
        {
            segmentVisited[i] = false;
        }

    }

    public final Object advance(int delta)
    {
        // The distance per call is delta scaled by playbackSpeed, so playbackSpeed 0 stops advancing.
        int dist = direction * playbackSpeed * delta;
        if (dist != 0)
        {
            position += dist;
            int lastIdx;
            // Clamping to one past either end keeps the final crossing detectable while bounding
            // overshoot.
            if (position > totalLength)
            {
                position = totalLength;
            }
            if (position < -1)
            {
                position = -1;
            }
            if (direction == 1)
            {
                lastIdx = segmentCount - 1;
            }
            else
            {
                lastIdx = 0;
            }
            Object out = null;
            // With lengths {1000, 500} after start(1), advance(1200) moves to 1200 and crosses 999
            // into segment 1 with entry 1000 and boundary 1499, leaving offset 200 and
            // segmentLength 500.
            while ((direction == 1 && position > segmentBoundary) || (direction == -1 && position < segmentBoundary))
            {
                if (listener != null)
                {
                    segmentsReplaced = false;
                    out = listener.onScrollQuery(this);
                    if (segmentsReplaced)
                    {
                        break;
                    }
                }
                if (segmentIndex != lastIdx)
                {
                    segmentIndex += direction;
                    segmentEntry = segmentBoundary + direction;
                    segmentBoundary += direction * segmentLengths[segmentIndex];
                }
                else
                if (loop)
                {
                    // Looping restarts from the beginning, or the end, and drops the leftover
                    // distance.
                    start(direction * playbackSpeed);
                    return out;
                }
                else
                {
                    // Without loop the timeline halts with position one past the end.
                    playbackSpeed = 0;
                    break;
                }
                if (listener != null)
                {
                    listener.onScrollUpdate(this);
                }
            }

            segmentsReplaced = false;
            // offset is measured from the segment's first position in both directions.
            offset = direction != 1 ? position - segmentBoundary : position - segmentEntry;
            segmentLength = segmentLengths[segmentIndex];
            return out;
        }
        else
        {
            return null;
        }
    }

    public final void setSegments(int segmentLengths[])
    {
        // Position, segmentIndex and boundaries are left as they were; start recomputes them.
        segmentCount = segmentLengths.length;
        segmentVisited = new boolean[segmentLengths.length];
        totalLength = 0;
        for (int i = 0; i < segmentCount; i++)
        {
            totalLength += segmentLengths[i];
            segmentVisited[i] = false;
        }

        this.segmentLengths = segmentLengths;
        // segmentsReplaced is set here so that setSegments called by a listener query during advance
        // stops segment stepping; advance clears it before each query.
        segmentsReplaced = true;
    }

}
