/*
 * A light item reference holding a type id, a count and a visible name, built directly or read
 * from a stream.
 */
package game.hero;

import java.io.DataInputStream;
import java.io.IOException;

public class ItemSimple
{

   public long typeId = -1;
   public int count = 1;
   public String nameVis;


   public ItemSimple()
   {}

   public ItemSimple(long typeId, int count, String nameVis)
   {
      this.typeId=typeId;
      this.count=count;
      this.nameVis=nameVis;
   }

  public ItemSimple(DataInputStream dis) throws Exception
  {
     read(dis);
  }


   public void read(DataInputStream dis) throws IOException
   {
      this.typeId = dis.readLong();
      this.count = dis.readInt();
      this.nameVis = dis.readUTF();
   }

   /**
    * A presence boolean is read first and yields null when false; the stream constructor reads the
    * fields with no such flag.
    */
   public static ItemSimple readInstance(DataInputStream dis) throws IOException
   {
      ItemSimple inst;
      if(dis.readBoolean())
      {
         inst = new ItemSimple();
         inst.read(dis);
      }
      else
      {
         inst = null;
      }

      return inst;
   }

   public ItemSimple copy()
   {
      // The copy has its own object, while the name string is shared because strings are
      // immutable.
      return new ItemSimple(this.typeId, this.count, this.nameVis);
   }

}
