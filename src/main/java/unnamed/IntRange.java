/*
 * Stores an owning PhucLoiPanel with a start and an end value.
 */
package unnamed;

class IntRange {
    private PhucLoiPanel owner;
    private int rangeStart;
    private int rangeEnd;
    
  public IntRange(PhucLoiPanel owner, int rangeStart, int rangeEnd) {
      this.owner = owner;
      this.rangeStart = rangeStart;
      this.rangeEnd = rangeEnd;
  }
}
