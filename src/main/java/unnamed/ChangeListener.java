/*
 * Callback with one method, onChange, which takes an int trigger code.
 */
package unnamed;

public abstract interface ChangeListener
{
	public abstract void onChange(int trigger);
}
