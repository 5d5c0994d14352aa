package org.util;

/**
 * Follows a long task: the task reports its progress and text, and checks whether it was
 * cancelled.
 */
public interface IProgressMonitor {
	public void cancel();
	public int getSelection();
	public boolean isCanceled();
	public void setMaximum(int max);
	public void setSelection(int sel);
	public void setText(String text);
}
