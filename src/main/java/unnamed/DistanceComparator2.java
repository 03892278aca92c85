package unnamed;

import java.util.Comparator;

/**
 * Comparator implementation used for sorting monsters (nearest to farthest) relative to the player's position.
 */
class DistanceComparator2 implements Comparator {
    /**
     * Sorts in ascending order, nearest first. A negative result puts objA first. Subtraction
     * assumes the distance difference fits in an int.
     */
    @Override
    public int compare(Object objA, Object objB) {
        Monster monsterA = (Monster) objA;
        Monster monsterB = (Monster) objB;

        // Distances between both monsters and the player
        int distA = monsterA.getDistanceToPlayer();
        int distB = monsterB.getDistanceToPlayer();

        // Compare by distance
        return distA - distB;
    }
}
