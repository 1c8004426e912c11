package unnamed;

/**
 * A buff of /res/fight/buff.txt (GameManager.loadBuffs): the loaded rows are templates, and a
 * fighter holds copies made by instantiate. tier says when the buff acts: 0 each turn, 1 on the
 * holder's own hit, 4 when the holder is hit, 6 at once when it is added (apply). group 2 marks a
 * debuff. frame is the icon cell in buffIcon.png, -1 hides it; style 1 makes it blink.
 */
public final class Buff {
    int id;
    String name;
    int type;
    int tier;
    int param;
    int value;
    int duration;
    int group;
    int style;
    int repeatCount;
    int frame = -1;
    long startTime;
    boolean applied;
    boolean persistent;
    Animation2 animation;
    // the bonus apply added to the holder's stats, taken back when the duration reaches 0
    private int added;

    /**
     * A copy of this template lasting duration rounds (-1 for ever) with the given value.
     */
    final Buff instantiate(int duration, int value) {
        Buff b = new Buff();
        b.id = this.id;
        b.name = this.name;
        b.type = this.type;
        b.tier = this.tier;
        b.param = this.param;
        b.group = this.group;
        b.style = this.style;
        b.repeatCount = this.repeatCount;
        b.frame = this.frame;
        b.duration = duration;
        b.value = value;
        b.startTime = System.currentTimeMillis();
        return b;
    }

    /**
     * The stat buffs: 26 defence, 27 attack, 28 crit, 29 dodge and 33 defend add value to the
     * holder's bonus while the duration is not 0; at duration 0 the bonus is taken back, once.
     */
    final void apply(Fighter f) {
        Role r = f.stats;
        int delta;
        if (this.duration != 0) {
            if (this.added != 0) {
                return;
            }
            this.added = this.value;
            delta = this.value;
        } else {
            delta = -this.added;
            this.added = 0;
        }
        switch (this.type) {
            case 26:
            case 33:
                r.defenseBonus += delta;
                break;
            case 27:
                r.attackBonus += delta;
                break;
            case 28:
                r.critBonus += delta;
                break;
            case 29:
                r.dodgeBonus += delta;
                break;
        }
    }

    /**
     * Shows the buff acting: a buff with a repeat count plays /res/fight/skill/buff[id] that many
     * times over the holder, on the battlefield, and keeps it in animation.
     */
    final void activate(Fighter f) {
        if (this.repeatCount > 0) {
            Sprite s = new Sprite("/res/fight/skill/buff" + this.id + ".a", MathUtil.loadImage("/res/fight/skill/buff" + this.id + ".png"));
            s.setPosition(f.getLeft() + f.getBoundsWidth() / 2, f.getY());
            this.animation = new Animation2(s);
            this.animation.addTransition(0, this.repeatCount, 0);
            f.battle.battlefield.add(this.animation);
        }
    }
}
