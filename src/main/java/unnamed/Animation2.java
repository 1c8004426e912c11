package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Plays a Sprite through a list of steps, one frame per render. A step is {sequence, count,
 * direction}: the sequence runs count times (-1 until stop) forwards (0) or backwards (1).
 * Conditions watch one step and call the listener's onChange(trigger) once when they come true:
 * "act" at the middle frame (checked first), "f==fLast" at the last frame, "mto X,Y" moves the
 * drawing place towards X,Y along a Trajectory and is true on arrival. finished is true while it
 * plays, from construction on; a listener may clear it to hold the animation and set it again.
 */
public final class Animation2 implements Drawable {
    private static final int SPEED = 12;

    boolean finished = true;
    private Sprite sprite;
    private Vector steps = new Vector(3, 1);
    // {kind 0 act, 1 f==fLast, 2 mto; step; trigger; x; y; fired}
    private Vector conditions = new Vector(2, 1);
    // {x, y} places the sprite is drawn at; null draws it where it stands
    private Vector positions;
    private ChangeListener listener;
    private int step;
    private int loops;
    // counts step changes, so a listener that moves the animation on stops this frame's advance
    private int changes;
    private Trajectory path = new Trajectory();

    Animation2(Sprite sprite) {
        this.sprite = sprite;
        this.path.setSpeed(SPEED, 0);
    }

    final void addTransition(int sequence, int count, int direction) {
        this.steps.addElement(new int[]{sequence, count, direction});
        if (this.steps.size() == 1 && this.step == 0) {
            enter(0);
        }
    }

    /**
     * Replaces the steps with the rows {sequence, count, direction} and plays from the first; the
     * conditions stay.
     */
    final void playTable(int[][] table) {
        this.steps.removeAllElements();
        for (int i = 0; i < table.length; i++) {
            this.steps.addElement(table[i]);
        }
        restart();
    }

    final void addCondition(String condition, int step, int trigger) {
        int[] c = new int[6];
        if (condition.equals("act")) {
            c[0] = 0;
        } else if (condition.equals("f==fLast")) {
            c[0] = 1;
        } else {
            String[] xy = MathUtil.split(condition.substring(4), ",");
            c[0] = 2;
            c[3] = Integer.parseInt(xy[0].trim());
            c[4] = Integer.parseInt(xy[1].trim());
        }
        c[1] = step;
        c[2] = trigger;
        this.conditions.addElement(c);
    }

    final void start(ChangeListener listener) {
        this.listener = listener;
        restart();
    }

    /**
     * Ends the current step, a -1 loop too; after the last step the animation is finished.
     */
    final void stop() {
        enter(this.step + 1);
    }

    final void setPosition(int x, int y) {
        this.sprite.setPosition(x, y);
        if (this.positions != null) {
            this.positions.removeAllElements();
            this.positions.addElement(new int[]{x, y});
        }
    }

    final void addPosition(int x, int y) {
        if (this.positions == null) {
            this.positions = new Vector(1, 1);
        }
        this.positions.addElement(new int[]{x, y});
    }

    public final int getZOrder() {
        return this.sprite.getZOrder();
    }

    public final boolean isVisible() {
        return this.finished;
    }

    public final void draw(Graphics g) {
        if (this.finished) {
            render(g);
        }
    }

    /**
     * Draws the current frame at every place, checks the step's conditions, then moves one frame
     * on: past the last frame of a pass the step repeats or the next step begins.
     */
    final void render(Graphics g) {
        if (this.step >= this.steps.size()) {
            this.finished = false;
            return;
        }
        int[] s = (int[]) this.steps.elementAt(this.step);
        if (this.positions == null) {
            this.sprite.draw(g);
        } else {
            for (int i = 0; i < this.positions.size(); i++) {
                int[] p = (int[]) this.positions.elementAt(i);
                this.sprite.setPosition(p[0], p[1]);
                this.sprite.draw(g);
            }
        }
        int before = this.changes;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < this.conditions.size(); i++) {
                int[] c = (int[]) this.conditions.elementAt(i);
                if (c[1] != this.step || c[5] != 0 || (c[0] == 0) != (pass == 0) || !holds(c)) {
                    continue;
                }
                c[5] = 1;
                if (this.listener != null) {
                    this.listener.onChange(c[2]);
                }
                if (before != this.changes || !this.finished) {
                    return;
                }
            }
        }
        int last = this.sprite.getFrameCount() - 1;
        int frame = this.sprite.getFrameIndex();
        if (s[2] == 0 ? frame >= last : frame <= 0) {
            if (s[1] != -1 && ++this.loops >= s[1]) {
                enter(this.step + 1);
            } else {
                this.sprite.setFrameIndex(s[2] == 0 ? 0 : last);
            }
        } else if (s[2] == 0) {
            this.sprite.nextFrame();
        } else {
            this.sprite.previousFrame();
        }
    }

    private boolean holds(int[] c) {
        switch (c[0]) {
            case 0:
                return this.sprite.getFrameIndex() == this.sprite.getFrameCount() / 2;
            case 1:
                return this.sprite.getFrameIndex() == this.sprite.getFrameCount() - 1;
            default:
                int x = this.positions == null ? this.sprite.getPosX() : ((int[]) this.positions.elementAt(0))[0];
                int y = this.positions == null ? this.sprite.getPosY() : ((int[]) this.positions.elementAt(0))[1];
                int dx = c[3] - x;
                int dy = c[4] - y;
                boolean arrived = Math.abs(dx) <= SPEED && Math.abs(dy) <= SPEED;
                if (!arrived) {
                    // aimed again every frame, so rounding never carries it past the target
                    this.path.setStart(x, y);
                    this.path.setEnd(c[3], c[4]);
                    this.path.computeVelocity(this.path.computeSlope());
                    dx = this.path.getVelX();
                    dy = this.path.getVelY();
                }
                if (this.positions == null) {
                    this.sprite.translate(dx, dy);
                } else {
                    for (int i = 0; i < this.positions.size(); i++) {
                        int[] p = (int[]) this.positions.elementAt(i);
                        p[0] += dx;
                        p[1] += dy;
                    }
                }
                return arrived;
        }
    }

    private void restart() {
        this.finished = true;
        enter(0);
    }

    private void enter(int index) {
        this.step = index;
        this.loops = 0;
        this.changes++;
        for (int i = 0; i < this.conditions.size(); i++) {
            int[] c = (int[]) this.conditions.elementAt(i);
            if (c[1] == index) {
                c[5] = 0;
            }
        }
        if (index >= this.steps.size()) {
            this.finished = false;
            return;
        }
        int[] s = (int[]) this.steps.elementAt(index);
        this.sprite.setSequenceIndex(s[0]);
        this.sprite.setFrameIndex(s[2] == 0 ? 0 : this.sprite.getFrameCount() - 1);
    }
}
