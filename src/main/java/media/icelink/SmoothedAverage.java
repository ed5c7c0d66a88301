/*
 * Keeps an exponentially weighted moving average: each sample moves the average to weight × old +
 * (1 − weight) × sample, and count tracks how many samples were added. For example, with the
 * default weight 0.875 and an average of 100, a sample of 200 gives 0.875×100 + 0.125×200 = 112.5.
 */
package media.icelink;

class SmoothedAverage {

  private double average;
  public double getAverage() {
    return this.average;
  }
  private void setAverage(double value) {
    this.average = value;
  }

  private long count;
  public long getCount() {
    return this.count;
  }
  private void setCount(long value) {
    this.count = value;
  }

  private double weight;
  public double getWeight() {
    return this.weight;
  }
  public void setWeight(double value) {
    this.weight = value;
  }

  public static double getDefaultWeight() {
    return 0.875;
  }
  
  public SmoothedAverage(double weight, double initialValue) {
    this.setWeight(weight);
    this.setAverage(initialValue);
    // The initial value seeds the average but is not counted as a sample.
    this.setCount(0);
  }

  public void addSample(double sample) {		
  	this.setCount(this.getCount() + 1);
    this.setAverage((double) (this.getWeight() * this.getAverage() + (1 - this.getWeight()) * sample));
  }

  /**
   * Returns what addSample would store, without changing the average or the count.
   */
  public double computeNext(double sample) {
    return (double) (this.getWeight() * this.getAverage() + (1 - this.getWeight()) * sample);
  }
  
}
