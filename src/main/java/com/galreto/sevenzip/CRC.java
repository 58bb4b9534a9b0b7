/*
 * Computes a reflected, table-driven CRC. The 256-entry table is built once when the class loads.
 * Each instance keeps a running register that starts at all ones, is updated one byte at a time
 * and is complemented when read, so call Init before reusing an instance.
 */
package com.galreto.sevenzip;

public  class CRC
{
	public static int []Table;
	int _value = -1;
	static
	{
		Table = new int[256];
		for(int i = 0; i < 256; i++)
		{
			int r = i;
			for(int j = 0; j < 8; j++)
				if ((r & 1) != 0)
					r = (r >>> 1) ^ 0xEDB88320;
				else
					r >>>= 1;
			Table[i] = r;
		}
	}
	
	public void Init() 
	{ 
		_value = -1; 
	}

	public void UpdateByte(int b) 
	{ 
		// Only the low byte of b reaches the table index, so a sign-extended negative byte gives
		// the same result as its unsigned value.
		_value = Table[(_value ^ b) & 0xFF] ^ (_value >>> 8); 
	}

	public void Update(byte []data)
	{
		int size = data.length;
		for(int i = 0; i < size; i++)
			_value = Table[(_value ^ data[i]) & 0xFF] ^ (_value >>> 8);
	}

	public void Update(byte []data, int pos, int size)
	{
		for(int i = 0; i < size; i++)
			_value = Table[(_value ^ data[pos + i]) & 0xFF] ^ (_value >>> 8);
	}

	public int GetDigest() 
	{ 
		return _value ^ (-1); 
	}
}
