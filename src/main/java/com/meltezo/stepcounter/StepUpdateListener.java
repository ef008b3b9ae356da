/*
 * Package-private callback for step count updates and clearing.
 */
package com.meltezo.stepcounter;

interface StepUpdateListener {

	public void onStepUpdated(int step);

	public void onStepCleared();
}
