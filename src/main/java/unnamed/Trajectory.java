/*
 * Computes a per-step velocity toward a target point. Callers set the start, end and speed, call
 * computeSlope to get an angle index, and pass that index to computeVelocity. computeVelocity
 * splits the speed into x and y parts with fixed-point sine and cosine and signs them by the
 * direction to the target. It reads dx and dy, which only computeSlope sets, so the two must run
 * in that order.
 */
package unnamed;

public final class Trajectory
{
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int speed;
    private int dx;
    private int dy;
    private int velX;
    private int velY;
    /**
     * Entries ascend across 89 slots. computeSlope returns the index of the first entry at least
     * |dx*1000/dy|, the angle from the vertical.
     */
    private static int[] ANGLE_TABLE = new int[]{17, 34, 52, 69, 87, 105, 122, 140, 158, 176, 194,
            212, 230, 249, 267, 286, 305, 324, 344, 363, 383, 404, 424, 445, 466, 487,
            509, 531, 554, 577, 600, 624, 649, 674, 700, 726, 753, 781, 809, 839,
            869, 900, 932, 965, 999, 1035, 1072, 1110, 1150, 1191, 1234, 1279, 1327, 1376, 1428,
            1482, 1539, 1600, 1664, 1732, 1804, 1880, 1962, 2050, 2144, 2246, 2355, 2475, 2605, 2747, 2904, 3077, 3270, 3487, 3732,
            4010, 4331, 4704, 5144, 5671, 6313, 7115, 8144, 9514,
            11430, 14300, 19081, 28636, 57289};
    /**
     * Set only by the first computeVelocity call while it is 0: -5 when dx is not positive (cases
     * 0 and 2), 5 when dx is positive.
     */
    public int phase =0;

    public final void setStart(final int startX, final int startY) {
        this.startX = startX;
        this.startY = startY;
    }

    /**
     * Integer length of the vector (x, y), with the square root taken in FixedMath.
     */
    public static final int distance(final int x, final int y) {
        return FixedMath.toInt(FixedMath.sqrt(FixedMath.fromInt(x * x + y * y)));
    }

    public final void setEnd(final int endX, final int endY) {
        this.endX = endX;
        this.endY = endY;
    }

    /**
     * The second argument is ignored.
     */
    public final void setSpeed(final int speed,int ignored){
       this.speed=speed;
    }

    /**
     * Axis-aligned offsets skip the table: a dy of 0 (including both offsets zero) returns 89, and
     * a dx of 0 returns 2. Otherwise dx = 10, dy = 10 gives a ratio of 1000, and the first entry
     * at least that is 1035 at index 45. Ratios above the last entry return 89, and ratios that
     * truncate to 0 (|dx|*1000 below |dy|) return 1.
     */
    public final int computeSlope()
    {
      this.dx =(this.endX - this.startX);
      this.dy=(this.endY - this.startY);
      int result =0;
      switch (dx==0||dy==0 ? 0 : 1) {
            case 0: {
              return this.dy == 0 ? 89 : 2;
            }
          case 1: {
              final int abs =Math.abs(this.dx * 1000 /this.dy);
              
              if(abs >ANGLE_TABLE[88])
              {
                  return 89;
              }else{
                      if(abs<=0)
                      {
                         return result=1;
                      }
                      for (int i = 0; i < 89; ++i) {
                          if (ANGLE_TABLE[i] >= abs) {
                              return i;
                          }
                      }
                  }
              break;
          }
      }
      return result;
    }
    /**
     * The angle is in degrees and is converted to fixed-point radians as angle*PI/180; sine scales
     * the x part and cosine the y part, so angle 0 gives velX 0 and puts the full speed in velY.
     */
    public final void computeVelocity(final int angle) {
        final int radians = FixedMath.div(FixedMath.mul(FixedMath.fromInt(angle), FixedMath.PI), FixedMath.fromInt(180));
        final int velSin = FixedMath.mul(FixedMath.fromInt(speed), FixedMath.sin(radians));
        final int velCos = FixedMath.mul(FixedMath.fromInt(speed), FixedMath.cos(radians));
        if (velSin == 0 && velCos == 0) {
            this.velY = 1;
        }
        
        // The case sets the signs: x is negative when dx is 0 or less (cases 0 and 2) and y is
        // negative when dy is below 0 (cases 2 and 3); a zero offset falls into case 0.
        switch ((this.dx == 0 && this.dy > 0) ? 0
                : ((this.dx == 0 && this.dy < 0) ? 2 : ((this.dx < 0 && this.dy == 0) ? 0 : ((this.dx > 0 && this.dy == 0) ? 1 : ((this.dx == 0 && this.dy == 0) ? 0 : ((this.dx < 0 && this.dy > 0) ? 0 : ((this.dx > 0 && this.dy > 0) ? 1 : ((this.dx < 0 && this.dy < 0) ? 2 : ((this.dx > 0 && this.dy < 0) ? 3 : -1))))))))) {
            case 0: {
                this.velX = -velSin;
                this.velY = velCos;
                if (this.phase == 0) {
                    this.phase = -5;
                    break;
                }
                break;
            }
            case 1: {
                this.velX = velSin;
                this.velY = velCos;
                if (this.phase == 0) {
                    this.phase = 5;
                    break;
                }
                break;
            }
            case 2: {
                this.velX = -velSin;
                this.velY = -velCos;
                if (this.phase == 0) {
                    this.phase = -5;
                    break;
                }
                break;
            }
            case 3: {
                this.velX = velSin;
                this.velY = -velCos;
                if (this.phase == 0) {
                    this.phase = 5;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Velocities are stored in fixed point and converted with FixedMath.toInt when read.
     */
    public final int getVelX() {
        return FixedMath.toInt(this.velX);
    }

    public final int getVelY() {
        return FixedMath.toInt(this.velY);
    }
}
