package unnamed;

/**
 * A row of /res/fight/speci.txt: how a skill looks. animType 0 plays at the target, 1 flies from
 * the caster to the target (sequence 0) and bursts there (sequence 1), 2 is 0 plus the effect
 * linkedSkillId under the target. Skill.cooldown names the row.
 */
public final class SkillDef {
    int id;
    byte animType;
    String name;
    String imagePath;
    int power;
    byte level;
    int linkedSkillId;

    /**
     * The effect from /res/fight/skill/[imagePath].a, facing left for side 2.
     */
    final Animation2 createEffect(int side) {
        Sprite s = new Sprite("/res/fight/skill/" + this.imagePath + ".a", MathUtil.loadImage("/res/fight/skill/" + this.imagePath + ".png"));
        if (side == 2) {
            for (int i = s.frameCount - 1; i >= 0; i--) {
                s.setSequenceIndex(i);
                s.setTransform(2);
            }
        }
        return new Animation2(s);
    }

    /**
     * Adds a place where the effect is drawn: the fighter's centre line at its feet.
     */
    final void attach(Animation2 effect, Fighter f) {
        effect.addPosition(f.getLeft() + f.getBoundsWidth() / 2, f.getY());
    }
}
