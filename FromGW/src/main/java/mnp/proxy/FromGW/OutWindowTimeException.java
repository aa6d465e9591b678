/*
 * Checked exception that carries an optional message and adds no other state or behaviour.
 */
package mnp.proxy.FromGW;

public class OutWindowTimeException extends Exception
{
	public OutWindowTimeException()
	{
	}

	public OutWindowTimeException(String message)
	{
		super(message);
	}
}
