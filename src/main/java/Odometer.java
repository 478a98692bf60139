/**
 * Counter chain in which each node holds count up to limit minus its successor's limit, and the
 * tail node with next null counts nothing. getValue sums the counts. setValue fills nodes front
 * first. carry passes +1 or -1 up from the tail, and the last node with room absorbs it. Example:
 * ofThree(5,2) gives capacities 3 and 1, so setValue(4) yields counts 3 and 1, and a further
 * carry(1) comes back as 1.
 */
public final class Odometer
{
	public int count;
	public int limit;
	public Odometer next;

	private Odometer(int limit, Odometer next)
	{
		this.limit = limit;
		this.next = next;
	}

	public final static Odometer ofOne()
	{
		return new Odometer(1, null);
	}

	public final static Odometer ofThree(int a, int b)
	{
		Odometer b1 = new Odometer(1, null);
		Odometer b2 = new Odometer(b, b1);
		return new Odometer(a, b2);
	}

	public final static Odometer ofTwo(int a, int b)
	{
		Odometer b1 = new Odometer(b, null);
		return new Odometer(a, b1);
	}

	public final int getValue()
	{
		return next == null ? 0 : count + next.getValue();
	}

	public final int carry(int carry)
	{
		if (next != null)
		{
			carry = next.carry(carry);

			if (carry == 1 && count != limit - next.limit)
			{
				count++;
				carry = 0;
			}
			else if (carry == -1 && count != 0)
			{
				count--;
				carry = 0;
			}
		}

		return carry;
	}

	public final void setValue(int value)
	{
		if (next != null)
		{
			count = value > limit - next.limit ? (limit - next.limit) : value;
			next.setValue(value - count);
		}
	}

	public final boolean isZero()
	{
		return count == 0;
	}

	public final int getLength()
	{
		return this.next == null ? 1 : (1 + this.next.getLength());
	}

	public final boolean isFull()
	{
		return count == limit - next.limit;
	}
}
