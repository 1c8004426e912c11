/*
 * Loads game data from text resources and drives a menu scene as a Listener2. readLines returns a
 * resource as trimmed lines. loadBuffs and loadTicks read a "count" entry, then rows keyed "0" up
 * to count-1, and map each row's columns into Buff or Skill objects. Each frame, update leaves the
 * scene after onCancel has set closed, or enters screen 10 once Context.current.count exceeds
 * Game.lastCount, or otherwise advances the handler Actor. onItemSelected records the count, shows
 * a one-line notice through the MapScene and saves the game.
 */
package unnamed;

import com.GameMode;

public class GameManager implements Listener2
{
   private Actor handler;
   private MapScene sender;
   private boolean closed;
   
   
   public GameManager()
   {
   }
   

   /**
    * Returns null when the resource cannot be opened; otherwise the content is trimmed and then
    * split on "\r\n".
    */
   public static String[] readLines(String filename)
   {
      ResourceLoader scanner = ResourceLoader.open(filename);

      if (scanner == null)
      {
         return null;
      }


      String content = (scanner.content).toString();
      content = content.trim();

      String[] result = MathUtil.split(content, "\r\n");
      scanner.close();

      return result;
   }


   /**
    * Columns 0 to 9 must be present in each row and are parsed as numbers, except the name in
    * column 1.
    */
   public static final Buff[] loadBuffs()
   {
      final ResourceLoader table = ResourceLoader.open("/res/fight/buff.txt");
      final Buff result[] = new Buff[table.getInt("count")];

      for (int i = 0; i < result.length; i++)
      {
         String[] columns = table.getRow(Integer.toString(i));

         Buff buff = new Buff();

         buff.id = Integer.parseInt(columns[0]);
         buff.name = columns[1];
         buff.type = Integer.parseInt(columns[2]);
         buff.tier = Byte.parseByte(columns[3]);
         buff.value = Integer.parseInt(columns[4]);
         buff.duration = Integer.parseInt(columns[5]);
         buff.param = Integer.parseInt(columns[6]);
         buff.group = Integer.parseInt(columns[7]);
         buff.style = Integer.parseInt(columns[8]);
         buff.repeatCount = Integer.parseInt(columns[9]);

         // Column 10 is optional: a row that is too short or has a non-numeric value leaves frame
         // at its default.
         try
         {
            buff.frame = Integer.parseInt(columns[10]);
         }catch (Exception ex)
         {
         }

         result[i] = buff;
      }

      return result;
   }


   /**
    * Columns 0 to 13 are required in each row, and all of them are numeric except name and
    * description.
    */
   public static final Skill[] loadTicks()
   {
      final ResourceLoader table = ResourceLoader.open("/res/data/tick.txt");
      final Skill result[] = new Skill[table.getInt("count")];

      for (int i = 0; i < result.length; i++)
      {
         Skill talent = new Skill();
         
         String[] columns = table.getRow(Integer.toString(i));

         talent.id = Integer.parseInt(columns[0]);
         talent.name = columns[1];
         talent.description = columns[2];
         talent.level = Integer.parseInt(columns[3]);
         talent.kind = Byte.parseByte(columns[4]);
         talent.range = Integer.parseInt(columns[5]);
         talent.power = Integer.parseInt(columns[6]);
         talent.element = Integer.parseInt(columns[7]);
         talent.spiritCost = Integer.parseInt(columns[8]);
         talent.proficiencyNeeded = Integer.parseInt(columns[9]);
         talent.nextSkillId = Integer.parseInt(columns[10]);
         talent.level2 = Integer.parseInt(columns[11]);
         talent.baseEffect = Integer.parseInt(columns[12]);
         talent.cooldown = Integer.parseInt(columns[13]);

         
         if (columns.length > 14)
         {
            // "[[I" is the JVM class name of int[][]. A single int[] is wrapped as a one-row
            // table, so talent.table is always two-dimensional or null.
            Object array = MathUtil.parseArray(columns[14]);

            if (array == null)
            {
               talent.table = null;
            }else if (array.getClass().getName().equals("[[I"))
            {
               talent.table = (int[][]) array;
            }else
            {
               talent.table = new int[1][];
               talent.table[0] = (int[]) array;
            }
         }

         result[i] = talent;
      }

      table.close();
      Runtime.getRuntime().gc();
      return result;
   }


   public GameManager(MapScene sender)
   {
      this.sender = sender;
   }

   public void setHandler(Actor handler)
   {
      this.handler = handler;
   }

   public void update()
   {
      if (closed)
      {
         GameMode.mode = 2;
         GameMode.setMode(1);
         return;
      }

      // Game.lastCount is stored by onItemSelected, so a later rise in the count diverts to screen
      // 10 and skips the handler for this frame.
      if (Context.current.count > Game.lastCount)
      {
         GameMode.enter(this, 10, Game.counter);
         return;
      }
      
      // handler is dereferenced without a check, so setHandler must be called before update
      // reaches here.
      boolean ready = handler.isVisible() && this.handler.isBlocked();
      ready = ready && handler.isDone();
      ready = ready && handler.isActive();

      if (ready)
      {
         handler.update();
         handler.setPosition(3, -1);
      }
   }

   public void onItemSelected(int item)
   {
      // The byte cast wraps counts above 127; for example, 200 is stored as -56, which makes the
      // comparison in update true again.
      Game.lastCount = (byte) Context.current.count;

      final String[] labels =
      {
         "请及时存档，以免购买商品无效。"
      };

      Settings dialog = new Settings();
      dialog.setLabels(labels);
      dialog.scale = 1;
      dialog.setLevel((byte) 2);
      sender.openDialog(dialog);
      Game.save();
   }

   public void onItemChanged(int item)
   {
      // Only item 10 reacts, by bumping Game.counter and saving immediately; other items are
      // ignored.
      switch (item)
      {
         case 10:
            Game.counter++;
            Game.save();
            break;
      }
   }

   public void onCancel()
   {
      // The mode change is deferred to the next update call rather than happening here.
      closed = true;
   }
}
