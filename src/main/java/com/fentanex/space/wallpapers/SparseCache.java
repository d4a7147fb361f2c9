/*
 * Keeps a pool of elements addressed by integer index, made and reused through the subclass's
 * create(), newArray() and recycle(). In dense mode each index has its own slot. In sparse mode an
 * index maps to slot index % length, positions records which index owns each slot, and -1 marks an
 * unowned slot.
 */
package com.fentanex.space.wallpapers;

import java.util.Arrays;

public abstract class SparseCache<E>
{
	private E[] elements;
	private int[] positions;
	private int size;
	private int growth = 1, minSize;

	public SparseCache()
	{
	}

	/**
	 * Always sets the logical size to capacityToUse. It grows an existing array when
	 * minimumCapacity exceeds its length. On first use it builds a dense array when capacityToUse
	 * fits within max(minimumCapacity, minSize), and a sparse one otherwise.
	 */
	public final void ensureCapacity(int minimumCapacity, int capacityToUse)
	{
		if (this.elements != null)
		{
			// Check for expand
			if (minimumCapacity > this.elements.length)
			{
				// With growth 1, a minimumCapacity of 5 gives 1 * (1 + 5) = 6 slots.
				int expand = this.growth * (1 + (minimumCapacity / this.growth));

				// sparse?
				if (this.positions != null)
				{
					if (this.elements == null || this.elements.length < this.positions.length)
					{
						throw new IllegalStateException("positions.length > elements.length");
					}

					E[] elements = this.newArray(expand);
					int[] positions = new int[expand];
					Arrays.fill(positions, -1);

					for (int i = 0; i < this.positions.length; i++)
					{
						int pos = this.positions[i];

						if (pos != -1)
						{
							// Owned elements are placed again by their index in the larger array;
							// unowned slots hand their element to recycle().
							int slot = pos % expand;
							elements[slot] = this.elements[i];
							positions[slot] = pos;
						}
						else if (this.elements[i] != null)
						{
							this.recycle(this.elements[i]);
						}
					}
					this.elements = elements;
					this.positions = positions;

				}
				else if (this.elements != null)
				{
					E[] grown = this.newArray(expand);
					System.arraycopy(this.elements, 0, grown, 0, this.elements.length);
					this.elements = grown;
				}
			}
		}

		// Create elements?
		if (this.elements == null)
		{
			if (capacityToUse <= Math.max(minimumCapacity, this.minSize))
			{
				this.elements = this.newArray(Math.max(capacityToUse, minimumCapacity));
				this.positions = null;
			}
			else
			{
				int expand = Math.max(minimumCapacity, this.growth);
				this.elements = this.newArray(expand);
				this.positions = new int[expand];
				Arrays.fill(this.positions, -1);
			}
		}

		this.size = capacityToUse;
	}

	protected abstract E create();

	protected abstract E[] newArray(int size);

	protected abstract void recycle(E element);

	public final E get(int index)
	{
		// Later calls pass the current length as the minimum, so get() never grows an existing
		// array.
		this.ensureCapacity(this.elements != null ? this.elements.length : this.growth, this.size);

		if (this.elements != null)
		{
			// dense?
			if (this.positions == null && this.elements.length >= this.size)
			{
				if (this.elements[index] == null)
				{
					this.elements[index] = this.create();
				}
				return this.elements[index];
			}

			// With 4 slots, index 9 lands in slot 1.
			int slot = index % this.elements.length;

			// Exists?
			if (this.elements[slot] != null)
			{
				// Belongs to different index?
				if (this.positions == null || this.positions[slot] != index)
				{
					// The occupant is passed to recycle() and then returned for the new index
					// instead of a new element being created.
					this.recycle(this.elements[slot]);
				}
			}
			else
			{
				this.elements[slot] = this.create();
			}
			if (this.positions != null)
			{
				this.positions[slot] = index;
			}
			return this.elements[slot];
		}
		return null;

	}
}
