/*
 * Runs the script language's built-in functions, chosen by an index into the names array. execute
 * pops each argument from the vector through ScriptEngine.popArg, in the order each case reads
 * them, and returns a wrapped IntValue or BoolValue. It returns null for print, println and any
 * unmatched index.
 */
package unnamed;

import java.util.Vector;

public final class BuiltinFunctions extends Action
{
   public BuiltinFunctions()
   {
      // Each name's position is the index execute switches on, so reordering this array changes
      // which case a script call reaches.
      this.names = new String[] {
         "print", "min", "max", "asize", "abs", "random", "mod", "println", "ssize", "probability", "getRand"
      };
   }

   public final Result execute(Vector arguments, int index)
   {
      switch (index)
      {
         // print ends no line.
         case 0: // print
            System.out.print(((Result) ScriptEngine.popArg(arguments)).getText());
            return null;
            
         case 7: // println
            Result value = (Result) ScriptEngine.popArg(arguments);
            // A missing argument is tolerated here, and Game.log is skipped when there is no text.
            String text = value == null? null : value.getText();
            
            if (text != null) Game.log(text);
            return null;

         case 1: // min
            int x = ((IntValue) ScriptEngine.popArg(arguments)).getValue();
            int y = ((IntValue) ScriptEngine.popArg(arguments)).getValue();
            // On a tie y is returned, which equals x, so the result is the same.
            return new IntValue(x > y? y : x);

         case 2: // max
            x = ((IntValue) ScriptEngine.popArg(arguments)).getValue();
            y = ((IntValue) ScriptEngine.popArg(arguments)).getValue();
            return new IntValue(x > y? x : y);

         case 3: // asize
            ArrayValue array = (ArrayValue) ScriptEngine.popArg(arguments);
            return new IntValue(array.elements.length);

         case 4: // abs
            x = ((IntValue) ScriptEngine.popArg(arguments)).getValue();
            return new IntValue(Math.abs(x));


         case 5: // random
            x = ((IntValue) ScriptEngine.popArg(arguments)).getValue();

            // the upper bound is optional
            Object obj = ScriptEngine.popArg(arguments);
            // A missing second argument becomes 0, which picks the one-argument randomInt; an
            // explicit upper bound of 0 picks that same form.
            y = ((obj != null? ((IntValue) ((Object) obj)).getValue() : 0));

            return new IntValue(y != 0? MathUtil.randomInt(x, y) : MathUtil.randomInt(x));

         case 6: // mod
            x = ((IntValue) ScriptEngine.popArg(arguments)).getValue();
            y = ((IntValue) ScriptEngine.popArg(arguments)).getValue();
            // Java's % keeps the sign of x, so mod(-7, 3) gives -1; a y of 0 throws
            // ArithmeticException.
            return new IntValue(x % y);

         case 8: // ssize
            Object o = ScriptEngine.popArg(arguments);
            // Any argument's toString length is counted, so ssize is not limited to text values.
            x = o.toString().length();
            return new IntValue(x);

         case 9: // probability
            x = ((IntValue) ScriptEngine.popArg(arguments)).getValue();
            return new BoolValue(MathUtil.chance(x));

         case 10: // getRand
            array = (ArrayValue) ScriptEngine.popArg(arguments);

            // Every element is cast to IntValue while being copied, so getRand expects an
            // all-integer array.
            int[] values = new int[array.elements.length];

            for (x = 0; x < values.length; x++)
            {
               values[x] = ((IntValue) array.elements[x]).getValue();
            }

            return new IntValue(MathUtil.randomFrom(values));
      }
      

      return null;
   }
}
