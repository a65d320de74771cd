/*
 * A doubly linked list of draw elements kept in ascending isGreater order, with first, last and
 * length updated together by every insertion. Elements are chained through their own prev and next
 * fields, so an element can sit in only one list at a time. Sorted insertion can walk from either
 * end. mergeWith splices a second sorted list in during one pass and leaves that list empty. clear
 * unlinks every element and returns it to its pool.
 */
package game.drawables;

public class DrawOrderList
{
   /**
    * first and last are both null or both set; length counts the linked elements.
    */
   public DrawOrderElement first=null,last=null;
   public int length=0;
   
   public void clear()
   {
      if(first!=null)
      {
         DrawOrderElement element = first;
         do
         {
            // next is saved before the links are nulled; otherwise the walk would end after the
            // first element.
            DrawOrderElement next = element.next;
            
            element.next = null;
            element.prev = null;

            element.returnInstance();
            
            element = next;
         }while(element!=null);
      }
      
      first = null;
      last = null;
      length = 0;
   }

   public void addLast(DrawOrderElement el)
   {
      // Clears stale links left over from an earlier list before linking.
      el.next = null;
      el.prev = null;
      
      if(last==null)
      {
         first=el;
         last=el;
      }
      else
      {
         el.prev = last;
         last.next = el;

         last = el;
      }
      length++;

   }
   
   public void addFirst(DrawOrderElement el)
   {
      el.next = null;
      el.prev = null;
      
      if(first==null)
      {
         first=el;
         last=el;
      }
      else
      {
         el.next = first;
         first.prev = el;
         
         first = el;
      }
      length++;

   }
   
   /**
    * Places el after the last element it is strictly greater than, so it goes before any equal
    * elements. With [1,3,5] and el 4, it steps back from 5 to 3 and the list becomes [1,3,4,5].
    * This is cheap when new elements mostly belong near the end.
    */
   public void addAndSortFromEnd(DrawOrderElement el)
   {
      if(last==null || el.isGreater(last))
      {
         addLast(el);
      }
      else
      {
         el.next = null;
         el.prev = null;
         
         DrawOrderElement cur = last;
         do
         {
            // The walk steps to prev before comparing, because last was already compared above.
            cur = cur.prev;
            if(cur==null)
            {
               addFirst(el);
               return;
            }
         }while(!el.isGreater(cur));
         
         DrawOrderElement t = cur.next;
         cur.next = el;
         el.prev = cur;
         
         el.next = t;
         if(t==null)
         {
            last = el;
         }
         else
         {
            t.prev = el;
         }
         
         length++;
      }
   }

   /**
    * Places el before the first element greater than it, so it goes after any equal elements. With
    * [1,3,5] and el 4, it walks 3 then 5 and inserts before 5.
    */
   public void addAndSortFromBegining(DrawOrderElement el)
   {
      if(first==null || first.isGreater(el))
      {
         addFirst(el);
      }
      else
      {
         el.next = null;
         el.prev = null;

         DrawOrderElement cur = first;
         do
         {
            cur = cur.next;
            if(cur==null)
            {
               addLast(el);
               return;
            }
         }while(!cur.isGreater(el));

         DrawOrderElement t = cur.prev;
         cur.prev = el;
         el.next = cur;
         
         el.prev = t;
         if(t==null)
         {
            first = el;
         }
         else
         {
            t.next = el;
         }
         
         length++;
      }
   }

   /**
    * Both lists must already be sorted. The method walks this list once and inserts each element
    * of the other list before the first element greater than it. Whatever is left is appended as a
    * tail.
    */
   public void mergeWith(DrawOrderList with)
   {
      if(with.first==null)
      {
         // nothing to add
      }
      else
      {
         if(first==null)
         {
            // An empty receiver simply takes over the other chain.
            first = with.first;
            last = with.last;
            length = with.length;

            with.first = null;
            with.last = null;
            with.length = 0;
         }
         else
         {
            DrawOrderElement compWith = with.first;
            
            DrawOrderElement cur = first;
            int addedLength = 0;
            do
            {
               if(cur.isGreater(compWith))
               {
                  DrawOrderElement tNC = compWith.next;

                  DrawOrderElement t = cur.prev;
                  cur.prev = compWith;
                  compWith.next = cur;
                  
                  compWith.prev = t;
                  if(t==null)
                  {
                     first = compWith;
                  }
                  else
                  {
                     t.next = compWith;
                  }
                  
                  length++;
                  addedLength++;
                  
                  // Setting cur to the inserted element makes cur.next bring the walk back to the
                  // same element, which is then tested against the next incoming one. For [2,6]
                  // merged with [1,3,4], this gives 1 before 2, then 3 and 4 before 6.
                  cur = compWith; 
                  compWith = tNC;
                  if(compWith==null)
                  {
                     break;
                  }
               }
               cur = cur.next;
            }while(cur!=null);
            
            // The leftover tail is still linked internally, so only the join and last need
            // updating.
            if(compWith!=null)
            {
               compWith.prev = last;
               last.next = compWith;
               last = with.last;
            }

            // The elements added in one piece are the other list's count minus those inserted one
            // by one.
            length+=(with.length-addedLength);
            
            // Emptying the other list keeps each element in a single list.
            with.first =null;
            with.last =null;
            with.length = 0;
         }
      }
   }
}
