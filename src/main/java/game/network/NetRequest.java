/*
 * Pairs an outgoing request buffer, which begins with a four-byte header mark, with a response
 * stream that is set once reply bytes arrive; done and correct record the arrival and its status.
 */
package game.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NetRequest 
{
	/**
	 * Every request buffer starts with these four bytes, written by each constructor before any
	 * other data.
	 */
	private static final byte[] headerMark=new byte[4];

	public DataInputStream dis;
	public ByteArrayInputStream net_bdis; 
	public boolean done=false;
	public boolean correct=false;	
	public boolean saveBytes=false; //зберегти байти навідповідь в savedBytes для подальшої їх обробки
	public byte[] savedBytes=null;	

	public DataOutputStream dos; 
	public ByteArrayOutputStream net_bdos; 

	public NetRequest()
	{
		net_bdos = new ByteArrayOutputStream();
	    dos = new DataOutputStream(net_bdos);      

	    try 
	    {
			dos.write(headerMark);
		} 
	    catch (IOException e) 
	    {
			e.printStackTrace();
		}						
	}

	public NetRequest(boolean saveBytes)
	{
		this.saveBytes=saveBytes;
		net_bdos = new ByteArrayOutputStream();
	    dos = new DataOutputStream(net_bdos);      

	    try 
	    {
			dos.write(headerMark);
		} 
	    catch (IOException e) 
	    {
			e.printStackTrace();
		}						
	}
	
	/**
	 * Writes the int after the header mark; an IOException is turned into a RuntimeException.
	 */
	public void writeHeader(int val)
	{
		try  
		{
			dos.writeInt(val);
		}
		catch(IOException e)
	   	{
	        throw new RuntimeException(e.toString());
	    }		
	}


	/**
	 * Each call replaces the response stream. savedBytes keeps the same array reference, and only
	 * when saveBytes is set.
	 */
	public void incomeBytes(byte[] bytes, boolean isCorrect)
	{
		if(saveBytes)
		{
			this.savedBytes=bytes;
		}
		net_bdis=new ByteArrayInputStream(bytes);
		dis=new DataInputStream(net_bdis);
		correct=isCorrect; done=true;

	}

	/**
	 * A second call does nothing more, because each stream reference is set to null after it is
	 * closed.
	 */
	public void destroy() throws IOException
	{
		if(net_bdos!=null)
		{
			net_bdos.reset();
			net_bdos.close();
			net_bdos=null;
		}

		if(dos!=null)
		{
			dos.close();
			dos=null;
		}

		savedBytes=null;

		if(net_bdis!=null)
		{
			net_bdis.close();
		}
		if(dis!=null)
		{
			dis.close();
		}

		net_bdis=null;
		dis=null;
	}
}
