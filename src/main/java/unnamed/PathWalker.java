/*
 * Keeps static state for walking the player character along a list of TilePoints: the current
 * target, the map and character position when that target was set, and the path vector. setTarget
 * records a new target and calls notifyWaiter, which either notifies _lock (when signal is 1) or
 * sets signal to 2. start2 starts a PathWorker thread, and the package-level accessors expose the
 * lock, signal, positions and path. advance is the per-tick step that moves the character to the
 * next point whenever it has no pointMove.
 */
package unnamed;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;

import java.util.Vector;

public class PathWalker {

    private static int targetY;
    private static int targetId;
    private static int targetX;
    private static int lastCharX;
    private static int lastCharY;
    private static int lastMapId;
    private static Vector path;
    private static Object _lock;
    private static boolean _activate;
    /**
     * Only the value 1 makes notifyWaiter notify _lock; for any other value, notifyWaiter stores 2
     * instead.
     */
    private static int signal;

    private static void notifyWaiter() {
        if (PathWalker.signal == 1) {
            synchronized (PathWalker._lock) {
                PathWalker._lock.notify();
            }
        } else {
            PathWalker.signal = 2;
        }
    }

    public static void start2() {
        // Each call clears the path and starts a new PathWorker thread; earlier threads are not
        // stopped here.
        PathWalker._activate = true;
        PathWalker.path.removeAllElements();
        try {
            new Thread(new PathWorker()).start();
        } catch (Exception ex) {
            Utlis.println(ex);
        }
    }

    public static void stop() {
        PathWalker._activate = false;
        PathWalker.path.removeAllElements();
        // stop still signals through notifyWaiter after clearing the flag and the path.
        notifyWaiter();
    }

    // Straight line first, then an L-shaped path through either corner, then a detour above both points.
    public static Vector findPath(final TilePoint from, final TilePoint to) {
        final Vector vector = new Vector();
        if (Char.gI().findGroundBelow() == null) {
            final boolean airborneMode = GameSettings.getInstance().airborneMode;
        }
        // A true result from hasEdge is treated as a blocked segment; an unblocked straight
        // segment gives the two-point path [from, to].
        if (!WorldScreen.getInstance().hasEdge(from, to)) {
            vector.add(from);
            vector.add(to);
            return vector;
        }
        if (from.cx == to.cx || from.cy == to.cy) {
            if (!WorldScreen.getInstance().hasEdge(from, to)) {
                vector.add(from);
                vector.add(to);
                return vector;
            }
        }
        // The first corner keeps from's row and takes to's column; both legs must be clear.
        final TilePoint layerAt2 = TilePoint.create(to.cx, from.cy);
        if (!WorldScreen.getInstance().hasEdge(from, layerAt2) && !WorldScreen.getInstance().hasEdge(to, layerAt2)) {
            vector.add(from);
            vector.add(layerAt2);
            vector.add(to);
            return vector;
        }
        final TilePoint layerAt3 = TilePoint.create(from.cx, to.cy);
        if (!WorldScreen.getInstance().hasEdge(from, layerAt3) && !WorldScreen.getInstance().hasEdge(to, layerAt3)) {
            vector.add(from);
            vector.add(layerAt3);
            vector.add(to);
            return vector;
        }
        // The detour row starts at the smaller cy of the two points and moves up by 10, 20, 30 and
        // so on in turn. From 300 it tries 290, then 270, then 240.
        int n = from.cy;
        if (to.cy < n) {
            n = to.cy;
        }
        for (int i = 1; i < 200; ++i) {
            n -= i * 10;
            final TilePoint layerAt4 = TilePoint.create(from.cx, n);
            final TilePoint layerAt5 = TilePoint.create(to.cx, n);
            // If either vertical leg up to the current row is blocked, the search gives up with
            // null rather than trying a higher row.
            if (WorldScreen.getInstance().hasEdge(from, layerAt4) || WorldScreen.getInstance().hasEdge(to, layerAt5)) {
                return null;
            }
            if (!WorldScreen.getInstance().hasEdge(layerAt4, layerAt5)) {
                vector.add(from);
                vector.add(layerAt4);
                vector.add(layerAt5);
                vector.add(to);
                return vector;
            }
        }
        // After 199 rows with the horizontal leg blocked each time, an empty vector is returned,
        // which is distinct from the null above.
        return vector;
    }

    public static void setTarget(final int id, final int x, final int y) {
        // A call repeating the same target, map and character position is ignored unless signal is
        // 1, so calling it every frame does not keep clearing the path.
        if (PathWalker.signal == 1 || id != PathWalker.targetId || x != PathWalker.targetX || y != PathWalker.targetY || PathWalker.lastMapId != WorldScreen.getInstance().mapId || PathWalker.lastCharX != Char.gI().cx || PathWalker.lastCharY != Char.gI().cy) {
            PathWalker.targetId = id;
            PathWalker.targetX = x;
            PathWalker.targetY = y;
            PathWalker.path.removeAllElements();
            PathWalker.lastMapId = WorldScreen.getInstance().mapId;
            PathWalker.lastCharX = Char.gI().cx;
            PathWalker.lastCharY = Char.gI().cy;
            PathWalker._activate = true;
            notifyWaiter();
        }
    }

    public static Vector getPath() {
        return PathWalker.path;
    }

    public static void advance() {
        if (!PathWalker._activate) {
            PathWalker.path.clear();
            return;
        }
        // Each path begins with the start point, so the first call with no pointMove drops that
        // point and heads for the second one; later calls drop each point once pointMove has been
        // cleared on arrival.
        if (PathWalker.path.size() > 0 && Char.gI().pointMove == null) {
            PathWalker.path.removeElementAt(0);
            if (PathWalker.path.size() > 0) {
                final TilePoint point = (TilePoint) PathWalker.path.firstElement();
                // speedMove is passed for both speed arguments of the move.
                Char.gI().pointMove = new MovingObject(point.cx, point.cy, Char.gI().speedMove, Char.gI().speedMove);
                Char.gI().updateFacingDirection(Char.gI().pointMove);
            }
        }
    }

    public static boolean hasPath() {
        return PathWalker.path.size() > 0;
    }

    static Object getLock() {
        return PathWalker._lock;
    }

    static int setSignal(final int signal) {
        return PathWalker.signal = signal;
    }

    static boolean isRunning() {
        return PathWalker._activate;
    }

    static int getLastCharX() {
        return PathWalker.lastCharX;
    }

    static int getLastCharY() {
        return PathWalker.lastCharY;
    }

    static int getStartX() {
        return PathWalker.targetX;
    }

    static int getStartY() {
        return PathWalker.targetY;
    }

    static int setLastCharX(final int lastCharX) {
        return PathWalker.lastCharX = lastCharX;
    }

    static int setLastCharY(final int lastCharY) {
        return PathWalker.lastCharY = lastCharY;
    }

    static int setStartX(final int targetX) {
        return PathWalker.targetX = targetX;
    }

    static int setStartY(final int targetY) {
        return PathWalker.targetY = targetY;
    }

    static int getSignal() {
        return PathWalker.signal;
    }

    static Vector getPathList() {
        return PathWalker.path;
    }

    static {
        PathWalker.path = new Vector();
        PathWalker._lock = new Object();
        PathWalker.signal = 0;
    }
}
