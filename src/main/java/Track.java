/**
 * Holds the level's ground profile as 130 per-segment heights, segmentWidth pixels apart, plus the
 * current segment, checkpoint indices and a window of segments around the current one.
 */
public class Track {

    public RescueCanvas game;
    public int offsetX = 0, endX = 190;
    public byte segmentWidth = 20;
    public byte currentSegment = 2;
    public byte sideFlag = 0;
    public byte checkpoint = 0, resumeSegment = 0, lastVine = 0;

    public byte[] tileHeights = new byte[130];

    public int visibleStart = 0, visibleEnd = 0;

    public Track(RescueCanvas gameInstance) {
        game = gameInstance;
    }

    /**
     * The window spans four segments before to five after the current one, clamped to the array;
     * e.g. segment 2 gives 0 to 7.
     */
    public void updateVisibleRange() {
        visibleStart = currentSegment - 4;
        visibleEnd = currentSegment + 5;

        if (visibleStart < 0) {
            visibleStart = 0;
        }
        if (visibleEnd > tileHeights.length) {
            visibleEnd = tileHeights.length;
        }
    }
}
