/*
 * Pairs a label with an amount and its maximum value.
 */
package unnamed;

public class NameCount {
   public String label;
   public int amount;
   public int maxValue;

   public NameCount(String label, int amount, int maxValue) {
      this.label = label;
      this.amount = amount;
      this.maxValue = maxValue;
   }
}
