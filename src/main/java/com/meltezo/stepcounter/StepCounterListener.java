/*
 * Public callback that receives each new step count.
 */
package com.meltezo.stepcounter;

public interface StepCounterListener {
	public void onStepChanged(int step);
}
