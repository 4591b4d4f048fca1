/*
 * Plain mutable holder for progress counts whose two constructors fill separate fields: the first
 * sets the total and done counts, the second sets success, fail and finished, and every field a
 * constructor does not set stays at zero or false.
 */
package app.migration;

public class ProgressCounter {
	
	public int totalCount;
	
	public int successCount;
	public int failCount;
	
	public int doneCount;
	public boolean finished;
	
	public ProgressCounter(int totalCount, int doneCount) {
		this.totalCount = totalCount;
		this.doneCount = doneCount;
	}
	
	public ProgressCounter(int successCount, int failCount, boolean finished) {
		this.successCount = successCount;
		this.failCount = failCount;
		this.finished = finished;
	}
	
	public int getSuccessCount() {
		return successCount;
	}



	public int getTotalCount() {
		return totalCount;
	}



	public int getFailCount() {
		return failCount;
	}



	public int getDoneCount() {
		return doneCount;
	}



	public boolean isFinished() {
		return finished;
	}
}
