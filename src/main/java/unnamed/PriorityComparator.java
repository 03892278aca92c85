/*
 * Orders item instances by template type with the higher type first, then premium items before
 * others, then by ascending ownerId.
 */
package unnamed;

import java.util.Comparator;

class PriorityComparator implements Comparator {
   @Override
   public int compare(Object first, Object second) {
      ItemInstance left = (ItemInstance)first;
      ItemInstance right = (ItemInstance)second;
      if (right.getTemplate().type == left.getTemplate().type) {
         if (right.premium == left.premium) {
            // When type and premium are equal, ownerId decides, so 3 sorts before 7.
            return left.ownerId - right.ownerId;
         } else {
            return left.premium ? -1 : 1;
         }
      } else {
         return right.getTemplate().type - left.getTemplate().type;
      }
   }
}
