/*
 * Runs one combatant in a battle: it owns the fighter's sprite and its animations, a list of timed
 * Buff effects, and a turn state machine that the battle scene drives. Each turn, update() applies
 * the tier-0 effects one per call and opens an ActionMenu when an action table is pending
 * (onSceneExit closes it and advances the step). It then waits for the scene's damage queue to
 * empty and starts the action chosen in actionState. From there, Animation2 conditions carry the
 * trigger numbers handled by onChange, which resolves melee hits (triggers 4, 7, 8), skill and
 * item effects (6, 9, 10) and cleanup (1, 3, 5). draw() renders the animation that belongs to the
 * current phase, and when that animation ends it returns the fighter to the idle, low-health or
 * dead phase.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Serves as its own animation listener through onChange, as a menu handler through onSceneExit,
 * and as a drawable whose geometry comes from its sprite.
 */
public final class Fighter implements TalkHandler, ChangeListener, Drawable {

    /**
     * Builds a side-1 fighter; types 2 and 3 load the files of type 1, so type 3 reads
     * "/res/fight/hero/1.actor" and "1.png".
     */
    Fighter(BattleScene battle, int type) {
        this(battle);
        int mappedId = type;
        if (mappedId == 2 || mappedId == 3) {
            mappedId = 1;
        }
        Game.log("file:" + mappedId);
        side = 1;
        sprite = new Sprite(
                "/res/fight/hero/" + mappedId + ".actor",
                MathUtil.loadImage("/res/fight/hero/" + mappedId + ".png"));
    }

    /**
     * Builds a side-2 fighter whose animation and image files are named separately; when flip is
     * set, sprite transform 2 is applied.
     */
    Fighter(BattleScene battle, String animName, String imgPath, boolean flip) {
        this(battle);
        side = 2;
        sprite = new Sprite(
                "/res/fight/hero/" + animName + ".actor",
                MathUtil.loadImage("/res/fight/hero/" + imgPath + ".png"));
        if (flip) {
            sprite.setTransform(2);
        }
    }

    /**
     * Each stats.buffs row holds a buff id at [0] and a value at [1]. The buff is instantiated
     * with -1 as its first argument and marked persistent, which makes a type-4 drain scale by max
     * MP in update(). Runs on every reset(), so persistent buffs are restored after die() cleared
     * the list.
     */
    final void addStatusEffects() {
        if (stats.buffs != null) {
            for (int i = 0; i < stats.buffs.size(); i++) {
                int[] row = (int[]) stats.buffs.elementAt(i);
                Buff buff = BattleScene.findBuff(row[0]).instantiate(-1, row[1]);
                buff.persistent = true;
                addEffect(buff);
            }
        }
    }

    /**
     * The ready flag makes update() step 0 move on to step 1, which opens the menu with this
     * table; without it, step 0 skips straight to step 2.
     */
    final void setAction(TransitionTable table) {
        ready = true;
        pendingAction = table;
    }

    public final void showNpcFace(int npcId) {
    }

    /**
     * Closing the menu advances stepIndex from 1 to 2, so update() moves on to waiting for the
     * damage queue. It also re-enables the input that step 1 disabled.
     */
    public final void onSceneExit(int action, int value) {
        overlayShown = false;
        stepIndex++;
        battle.overlayOpen = false;
        if (overlay != null) {
            overlay.release();
            overlay = null;
        }
        com.GameMode.setInputEnabled(true);
    }

    /**
     * actionState layout: [0] target index, [1] action kind (-1 none, 0 plain attack, 1 and 2
     * skills, 3 item), [2] skill or record id, [3] a percentage parameter. The existing array is
     * reused, and [3] always starts at 0.
     */
    final void setActionState(int target, int kind, int skillId) {
        if (actionState == null) {
            actionState = new int[]{target, kind, skillId, 0};
        } else {
            actionState[0] = target;
            actionState[1] = kind;
            actionState[2] = skillId;
            actionState[3] = 0;
        }
    }

    /**
     * Needs actionState already allocated, which the private constructor guarantees. A zero [3]
     * becomes 1, and a nonzero value is kept; onChange(9) level 3 reads it as a percent of max HP
     * or MP.
     */
    final void setActionParam(int target) {
        actionState[0] = target;
        if (actionState[3] == 0) {
            actionState[3] = 1;
        }
    }

    /**
     * Kind 0 means a plain attack, so after a reset, update() step 3 would call startMove unless
     * another kind is set first.
     */
    final void resetActionState() {
        actionState[0] = 0;
        actionState[1] = 0;
        actionState[2] = 0;
        actionState[3] = 0;
    }

    /**
     * Phases: 0 idle and 14 low health just step and draw the sprite, 1 skill or item, 3 move, 4
     * dying, 5 hit reaction. Any other phase draws only the overlay.
     */
    public final void draw(Graphics g) {
        switch (phase) {
            case 0:
            case 14:
                sprite.stepForward();
                sprite.draw(g);
                break;
            case 1:
                // While the finished flag is set the action animation keeps drawing. When it
                // clears, the skill overlay is removed, the fighter returns to the phase its HP
                // gives (idle, low or dead) and battle.active is cleared.
                if (actionEffect.finished) {
                    actionEffect.render(g);
                } else {
                    // The skill effect that createSkillEffect inserted is taken off the
                    // battlefield once the action animation ends.
                    battle.battlefield.remove(skillEffect);
                    actionEffect = null;
                    skillEffect = null;
                    phase = 0;
                    updatePhase();
                    sprite.draw(g);
                    battle.active = false;
                }
                break;
            case 3:
                if (introEffect != null && introEffect.finished) {
                    introEffect.render(g);
                }
                // onChange(8) sets pendingHit. Once every damage popup has been handled, trigger 3
                // runs; it clears pendingHit, so it runs only once per hit.
                if (battle.damageQueue == null && pendingHit) {
                    onChange(3);
                }
                break;
            case 4:
                if (actionEffect != null && actionEffect.finished) {
                    actionEffect.render(g);
                }
                break;
            case 5:
                // A fatal hit is checked before the animation state, so a fighter at 0 HP goes
                // into the death animation instead of returning to idle.
                if (stats.getHp() <= 0) {
                    actionEffect = null;
                    die();
                    return;
                } else if (actionEffect != null && actionEffect.finished) {
                    actionEffect.render(g);
                } else {
                    actionEffect = null;
                    phase = 0;
                    sprite.draw(g);
                    updatePhase();
                }
                break;
        }
        // The action menu is drawn above whatever the phase drew.
        if (overlayShown) {
            overlay.render(g);
        }
    }

    /**
     * Side 1 uses skillNames[0] and side 2 uses skillNames[1]. The effect is centred horizontally
     * on the fighter at the sprite's y, and it is inserted at index 0 of the battlefield; draw()
     * phase 1 removes it.
     */
    private void createSkillEffect() {
        Sprite s = new Sprite(
                "/res/fight/skill/" + skillNames[side - 1] + ".a",
                MathUtil.loadImage("/res/fight/skill/" + skillNames[side - 1] + ".png"));
        s.setPosition(getLeft() + getBoundsWidth() / 2, sprite.getPosY());
        skillEffect = new Animation2(s);
        skillEffect.addTransition(0, 2, 0);
        skillEffect.addTransition(1, -1, 0);
        skillEffect.addTransition(0, 2, 1);
        battle.battlefield.insert(skillEffect, 0);
    }

    /**
     * The popup is centred on the fighter, 10 px above the sprite y, on layer 2 for side 1 and 0
     * for side 2. It uses style 1 for losses and style 0 for gains; for example, left 40, width 20
     * and y 100 give a popup at (50, 90).
     */
    final void applyHealthChange(int amount) {
        BattleScene bs;
        int cx;
        int cy;
        int layer;
        if (amount < 0) {
            bs = battle;
            cx = getLeft() + getBoundsWidth() / 2;
            cy = sprite.getPosY() - 10;
            layer = side == 1 ? 2 : 0;
            bs.addDamageNumber(amount, cx, cy, layer, 1);
        } else {
            bs = battle;
            cx = getLeft() + getBoundsWidth() / 2;
            cy = sprite.getPosY() - 10;
            layer = side == 1 ? 2 : 0;
            bs.addDamageNumber(amount, cx, cy, layer, 0);
        }
        changeHealth(amount);
    }

    /**
     * Shows amount with popup style 3 and adds it to MP rather than HP; the sign is passed through
     * unchanged.
     */
    final void applyDrain(int amount) {
        battle.addDamageNumber(amount,
                getLeft() + getBoundsWidth() / 2,
                sprite.getPosY() - 10,
                side == 1 ? 2 : 0, 3);
        stats.changeMp(amount);
    }

    /**
     * Uses popup style 2 for critical hits; callers pass the amount already negated.
     */
    private void showDamageText(int amount, boolean crit) {
        battle.addDamageNumber(amount,
                getLeft() + getBoundsWidth() / 2,
                sprite.getPosY() - 10,
                side == 1 ? 2 : 0, 2);
        changeHealth(amount);
    }

    private void changeHealth(int delta) {
        stats.changeHp(delta);
    }

    /**
     * While the menu is shown, every key goes to it and is reported as consumed, so the battle
     * scene should not process it further.
     */
    final boolean handleMenuKey(int keyCode) {
        if (overlayShown) {
            overlay.handleKey(keyCode);
            return true;
        }
        return false;
    }

    /**
     * Re-adds persistent buffs, optionally clamps HP and MP, and returns the sprite to sequence 0.
     * Kind -1 makes the next update() step 3 only clear battle.active, so a reset fighter does not
     * act on stale choices.
     */
    final void reset(boolean full) {
        addStatusEffects();
        if (full) {
            stats.clampResources();
        }
        sprite.setSequenceIndex(0);
        actionEffect = null;
        phase = 0;
        actionState[1] = -1;
    }

    final void changeHealthAndReset(int delta) {
        stats.changeHp(delta);
        reset(false);
    }

    // Returns true when effect 8 blocks the hit; otherwise plays the hit reaction.
    private boolean isBlocked() {
        // Effect type 8 cancels the hit and shows a style-4 popup with value 0. Otherwise the
        // "bact" table plays on the shared actionEffect, and phase 5 lets draw() finish the
        // reaction or switch to death.
        if (findEffect(8) != null) {
            battle.addDamageNumber(0,
                    getLeft() + getBoundsWidth() / 2,
                    sprite.getPosY() - 10,
                    side == 1 ? 2 : 0, 4);
            return true;
        }
        if (actionEffect == null) {
            actionEffect = new Animation2(sprite);
            actionEffect.start(this);
        }
        actionEffect.playTable((int[][]) actionTable.get("bact"));
        phase = 5;
        return false;
    }

    /**
     * Plays the "death" table and ends in phase 4, which updatePhase never leaves. Every buff is
     * undone through removeEffect so its apply() runs with duration 0, and pending menu state is
     * cleared so update() step 0 skips the menu.
     */
    private void die() {
        phase = 4;
        stunned = false;
        if (actionEffect == null) {
            actionEffect = new Animation2(sprite);
            actionEffect.start(this);
        }
        actionEffect.playTable((int[][]) actionTable.get("death"));

        // i-- compensates for the element removed under the index, so every buff is undone.
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                removeEffect((Buff) effects.elementAt(i));
                i--;
            }
        }
        // A held item is given back to the inventory once, then dropped.
        if (heldItem != null) {
            battle.game.getInventory().addItem(heldItem, 1);
            heldItem = null;
        }
        ready = false;
        pendingAction = null;
        overlayShown = false;
        effects = null;
        System.gc();
        phase = 4;
    }

    /**
     * Stores the home position: startMove places the move effect relative to posX, and onChange(5)
     * returns the sprite here after a melee hit.
     */
    final void setPosition(int x, int y) {
        posX = x;
        posY = y;
        sprite.setPosition(x, y);
    }

    /**
     * Gives each buff one apply() with duration 0 before emptying the list; unlike die(), the
     * Vector is kept.
     */
    final void clearEffects() {
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                Buff b = (Buff) effects.elementAt(i);
                b.duration = 0;
                b.apply(this);
            }
            effects.removeAllElements();
        }
    }

    /**
     * A null argument is ignored, so callers can pass findEffect results directly. A non-null buff
     * needs effects to exist.
     */
    final void removeEffect(Buff buff) {
        if (buff == null) {
            return;
        }
        buff.duration = 0;
        buff.apply(this);
        effects.removeElement(buff);
    }

    /**
     * Adds a buff under these rules: type 8 purges group-2 buffs and then blocks new ones; types 6
     * and 7 block the type named in their param; a same-type buff merges instead of stacking. A
     * tier-6 buff applies at once. For example, existing value 5, duration 2 plus new value 8,
     * duration 4 gives value 8, duration 4.
     */
    final void addEffect(Buff newBuff) {
        int i;
        // i-- makes up for the element removed at index i, so every group-2 buff is checked.
        if (newBuff.type == 8 && effects != null) {
            for (i = 0; i < effects.size(); i++) {
                Buff existing = (Buff) effects.elementAt(i);
                if (existing.group == 2) {
                    removeEffect(existing);
                    i--;
                }
            }
        }
        // Rejection while effect 8 is active shows the same style-4 popup as a blocked hit.
        if (findEffect(8) != null && newBuff.group == 2) {
            battle.addDamageNumber(0,
                    getLeft() + getBoundsWidth() / 2,
                    sprite.getPosY() - 10,
                    side == 1 ? 2 : 0, 4);
            return;
        }
        if (findEffect(6) != null && newBuff.type == findEffect(6).param) {
            return;
        }
        if (findEffect(7) != null && newBuff.type == findEffect(7).param) {
            return;
        }

        // The first buff allocates the list with capacity 5, growing by 1.
        if (effects == null) {
            effects = new Vector(5, 1);
            effects.addElement(newBuff);
            if (newBuff.tier == 6) {
                newBuff.apply(this);
            }
        } else {
            int matchCount = 0;
            for (i = 0; i < effects.size(); i++) {
                Buff existing = (Buff) effects.elementAt(i);
                if (existing.type == newBuff.type) {
                    // A finite existing buff takes the higher value and the longer duration, and
                    // becomes permanent (-1) if the new one is. A permanent existing buff only
                    // upgrades its value when the new one is also permanent.
                    if (existing.duration != -1) {
                        existing.value = Math.max(existing.value, newBuff.value);
                        if (newBuff.duration < 0) {
                            existing.duration = -1;
                        } else {
                            existing.duration = Math.max(existing.duration, newBuff.duration);
                        }
                    } else if (existing.duration < 0 && newBuff.duration < 0) {
                        existing.value = Math.max(existing.value, newBuff.value);
                    }
                    matchCount++;
                }
            }
            // Only a type not yet present is appended; a matched one never adds a second entry.
            if (matchCount <= 0) {
                effects.addElement(newBuff);
                if (newBuff.tier == 6) {
                    newBuff.apply(this);
                }
            }
        }
        sortList(effects);
    }

    // Walks the list pairwise; the order is left unchanged.
    private static void sortList(Vector list) {
        for (int i = 0; i < list.size(); i++) {
            list.elementAt(i);
            for (int j = list.size() - 1; j > i; j--) {
                list.elementAt(j);
            }
        }
    }

    // Turn step machine: applies effects, opens the action menu, then starts the chosen action.
    final boolean update() {
        switch (stepIndex) {
            case 0:
                // Tier-0 effects run one per call; itemIndex keeps the position between calls, so
                // each effect can wait for its animation or the damage queue.
                Buff[] effectList = findEffectsByKind(0);
                if (effectList != null) {
                    // After the last effect, the machine goes to step 1 when a menu is pending and
                    // to step 2 otherwise, and itemIndex starts over.
                    if (itemIndex >= effectList.length) {
                        if (!ready) {
                            stepIndex = 2;
                        } else {
                            stepIndex++;
                        }
                        itemIndex = 0;
                    } else {
                        Buff e = effectList[itemIndex];
                        // The applied flag makes the immediate action run once even when the loop
                        // waits on this effect across several calls; it is cleared when the loop
                        // moves past it.
                        if (!e.applied) {
                            switch (e.type) {
                                case 1:
                                    actionState[1] = -1;
                                    break;
                                case 3:
                                    applyHealthChange(e.value);
                                    break;
                                case 4: {
                                    int val = e.value;
                                    if (e.persistent) {
                                        // A persistent drain is a percent of max MP; for example,
                                        // value 5 and max MP 200 give applyDrain(10).
                                        val = stats.getMaxMp() * e.value / 100;
                                    }
                                    applyDrain(val);
                                    break;
                                }
                                case 5:
                                    applyHealthChange(-e.value);
                                    break;
                                case 14:
                                case 34:
                                    // Kinds -1 (no action) and 3 (item) are kept. Otherwise a
                                    // stunned fighter skips its action and a free one is forced to
                                    // a plain attack.
                                    if (actionState[1] == -1 || actionState[1] == 3) {
                                        break;
                                    }
                                    if (stunned) {
                                        actionState[1] = -1;
                                    } else {
                                        actionState[1] = 0;
                                    }
                                    break;
                            }
                            e.activate(this);
                            e.applied = true;
                        }
                        // An effect with repeats waits until its animation's finished flag clears,
                        // then removes that animation; other effects wait until the damage queue
                        // is empty.
                        if (effectList[itemIndex].repeatCount > 0) {
                            if (!effectList[itemIndex].animation.finished) {
                                battle.battlefield.remove(effectList[itemIndex].animation);
                                effectList[itemIndex].applied = false;
                                effectList[itemIndex].animation = null;
                                itemIndex++;
                            }
                        } else {
                            if (battle.damageQueue == null) {
                                effectList[itemIndex].applied = false;
                                itemIndex++;
                            }
                        }
                    }
                } else if (!ready) {
                    stepIndex = 2;
                } else {
                    stepIndex++;
                }
                break;
            case 1:
                if (ready) {
                    overlayShown = true;
                    battle.overlayOpen = true;
                    overlay = new ActionMenu(battle.game);
                    overlay.attach(this);
                    overlay.open(pendingAction, phase, 1);
                    com.GameMode.setInputEnabled(false);
                    ready = false;
                }
                break;
            case 2:
                // A fighter killed by its effects dies here and gets kind -1, so step 3 only
                // clears battle.active.
                if (stats.getHp() <= 0 && phase != 4) {
                    die();
                    actionState[1] = -1;
                    break;
                }
                if (battle.damageQueue == null) {
                    stepIndex++;
                }
                break;
            // Dispatches on the chosen kind; each branch starts an animation whose callbacks carry
            // the action to its end.
            case 3:
                stunned = false;
                switch (actionState[1]) {
                    case -1:
                        battle.active = false;
                        break;
                    case 0:
                        startMove();
                        break;
                    case 1:
                        currentAction = stats.findSkill(actionState[2]);
                        // When there is not enough MP, the skill turns into a plain attack; the
                        // cost is charged only when the skill goes ahead.
                        if (currentAction.spiritCost > stats.getMp()) {
                            actionState[1] = 0;
                            startMove();
                            break;
                        }
                        stats.changeMp(-currentAction.spiritCost);
                        if (actionEffect == null) {
                            actionEffect = new Animation2(sprite);
                            // At the last frame, the condition fires onChange(6), which starts the
                            // skill effect.
                            String cond = "f==fLast";
                            actionEffect.addCondition(cond, 0, 6);
                            actionEffect.start(this);
                        }
                        actionEffect.playTable((int[][]) actionTable.get("trickact"));
                        createSkillEffect();
                        phase = 1;
                        break;
                    case 2:
                        currentAction = stats.findSkill(actionState[2]);
                        if (currentAction.spiritCost > stats.getMp()) {
                            actionState[1] = 0;
                            actionState[2] = 0;
                            startMove();
                            break;
                        }
                        stats.changeMp(-currentAction.spiritCost);
                        if (actionEffect == null) {
                            actionEffect = new Animation2(sprite);
                            String cond = "f==fLast";
                            actionEffect.addCondition(cond, 0, 6);
                            actionEffect.start(this);
                        }
                        actionEffect.playTable((int[][]) actionTable.get("shi"));
                        phase = 1;
                        break;
                    // Item use charges no MP; its last frame fires trigger 10, which looks up the
                    // item record before starting the effect.
                    case 3:
                        if (actionEffect == null) {
                            actionEffect = new Animation2(sprite);
                            String cond = "f==fLast";
                            actionEffect.addCondition(cond, 0, 10);
                            actionEffect.start(this);
                        }
                        actionEffect.playTable((int[][]) actionTable.get("eatmed"));
                        createSkillEffect();
                        phase = 1;
                        break;
                }
                // Returns true once the turn's action has been started and resets to step 0 for
                // the next turn.
                stepIndex = 0;
                return true;
            default:
                stepIndex = 0;
                return true;
        }
        // false means the turn is still in progress and update() must be called again.
        return false;
    }

    /**
     * Starts a plain attack with a move effect. An out-of-range target index becomes a random
     * enemy, and a dead target is replaced by a random unit from getUnits, whose group becomes the
     * new index.
     */
    private void startMove() {
        Sprite s = new Sprite(
                "/res/fight/skill/yidong.a",
                MathUtil.loadImage("/res/fight/skill/yidong.png"));
        introEffect = new Animation2(s);
        Fighter[] enemies = battle.getUnitsAt(side, 1);
        if (actionState[0] >= enemies.length) {
            actionState[0] = MathUtil.randomInt(0, enemies.length - 1);
        }
        Fighter target = enemies[actionState[0]];
        if (target.phase == 4) {
            Fighter[] alive = battle.getUnits(side, 1);
            target = alive[MathUtil.randomInt(0, alive.length - 1)];
            actionState[0] = target.group;
        }
        // The effect sits 24 px right of home for side 1 and 24 px left for side 2, and 30 px
        // above the target's y.
        s.setPosition(posX + (side == 1 ? 24 : -24),
                target.sprite.getPosY() - 30);
        if (side == 1) {
            introEffect.addTransition(0, 1, 0);
            introEffect.addTransition(1, 2, 0);
        } else {
            introEffect.addTransition(1, 1, 0);
            introEffect.addTransition(0, 2, 0);
        }
        String cond = "f==fLast";
        // The end of sequence 0 fires onChange(4), which strikes; the end of sequence 1 fires
        // onChange(5), which returns home.
        introEffect.addCondition(cond, 0, 4);
        introEffect.addCondition(cond, 1, 5);
        introEffect.start(this);
        phase = 3;
    }

    /**
     * Returns the first buff of this type in list order, or null when there is none or the list
     * was never created.
     */
    final Buff findEffect(int type) {
        if (effects == null) {
            return null;
        }
        for (int i = 0; i < effects.size(); i++) {
            Buff b = (Buff) effects.elementAt(i);
            if (b.type == type) {
                return b;
            }
        }
        return null;
    }

    /**
     * Collects, in list order, every buff whose tier matches; null when none match. The result is
     * a snapshot array, so callers can remove buffs while iterating it.
     */
    private Buff[] findEffectsByKind(int tier) {
        if (effects == null) {
            return null;
        }
        int[] indices = null;
        for (int i = 0; i < effects.size(); i++) {
            Buff buff = (Buff) effects.elementAt(i);
            if (buff.tier == tier) {
                if (indices == null) {
                    indices = new int[]{i};
                } else {
                    indices = MathUtil.growArray(indices, 1);
                    indices[indices.length - 1] = i;
                }
            }
        }
        if (indices == null) {
            return null;
        }
        Buff[] result = new Buff[indices.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Buff) effects.elementAt(indices[i]);
        }
        return result;
    }

    /**
     * Counts finite durations down by one per call; -1 never changes. A buff that reaches 0 is
     * undone and removed, and i-- keeps the next buff from being skipped.
     */
    final void tickEffects() {
        if (effects == null) {
            return;
        }
        for (int i = 0; i < effects.size(); i++) {
            Buff e = (Buff) effects.elementAt(i);
            if (e.duration != -1) {
                e.duration--;
            }
            if (e.duration == 0) {
                removeEffect(e);
                i--;
            }
        }
    }

    /**
     * Phase 4 is final. HP at or below 20% of max gives phase 14; for example, 20 of 100 gives 20
     * and phase 14, while 21 gives phase 0. HP at or below 0 overrides both and calls die().
     */
    final void updatePhase() {
        if (phase == 4) {
            return;
        }
        if (stats.getHp() * 100 / stats.getMaxHp() <= 20) {
            phase = 14;
        } else {
            phase = 0;
        }
        if (stats.getHp() <= 0) {
            phase = 4;
        }
        switch (phase) {
            case 0:
                sprite.setSequenceIndex(0);
                break;
            case 14:
                sprite.setSequenceIndex(5);
                break;
            case 4:
                die();
                break;
        }
    }

    public final void onChange(int trigger) {
        switch (trigger) {
            // Trigger 1 (end of a skill effect) removes the intro and linked effects from the
            // battlefield and stops the fighter's own animations.
            case 1:
                if (actionEffect != null) {
                    actionEffect.stop();
                }
                battle.battlefield.remove(introEffect);
                battle.battlefield.remove(linkedEffect);
                introEffect = null;
                linkedEffect = null;
                if (skillEffect != null) {
                    skillEffect.stop();
                }
                break;
            case 2:
                // Trigger 2 centres the travelling effect on the partner's frame when it arrives.
                introEffect.setPosition(partner.sprite.getFrameCenterX(), partner.sprite.getFrameCenterY());
                introEffect.stop();
                break;
            case 3:
                // Trigger 3 ends the melee strike: it clears the buff animations of types 12 and
                // 13, here and on the partner. It then sets the move effect's finished flag so
                // draw() renders it, placed 39 px behind the sprite and 30 px above home.
                pendingHit = false;
                battle.battlefield.remove(actionEffect);
                Buff buff = findEffect(12);
                if (buff != null && buff.animation != null) {
                    findEffect(12).animation = null;
                }
                buff = findEffect(13);
                if (buff != null && buff.animation != null) {
                    findEffect(13).animation = null;
                }
                if (partner != null && (buff = partner.findEffect(13)) != null && buff.animation != null) {
                    partner.findEffect(13).animation = null;
                }
                actionEffect = null;
                introEffect.finished = true;
                introEffect.stop();
                introEffect.setPosition(sprite.getPosX() + (side == 1 ? -39 : 39), posY - 30);
                break;
            case 4:
                // Trigger 4 finds the attacked unit and jumps the sprite onto its position. It
                // then plays "acta": the "act" condition fires the hit (7), and the last frame
                // fires the after-hit step (8).
                if (actionEffect == null) {
                    actionEffect = new Animation2(sprite);
                    actionEffect.addCondition("act", 0, 7);
                    actionEffect.addCondition("f==fLast", 0, 8);
                    actionEffect.start(this);
                }
                partner = battle.findUnits(side, 1, actionState[0], 1)[0];
                sprite.setPosition(partner.sprite.getPosX(), partner.sprite.getPosY());
                actionEffect.playTable((int[][]) actionTable.get("acta"));
                battle.battlefield.add(actionEffect);
                introEffect.finished = false;
                break;
            case 5:
                // Trigger 5 ends a plain attack: the fighter is back home and the phase follows
                // its HP.
                battle.active = false;
                sprite.setPosition(posX, posY);
                introEffect = null;
                phase = 0;
                updatePhase();
                break;
            case 6:
                // Trigger 6 starts the skill effect; each use raises the skill's proficiency by 1
                // plus Game.bonusPoints.
                startQiling();
                currentAction.proficiency += 1 + Game.bonusPoints;
                break;
            case 7:
                // Trigger 7 computes the damage: attack minus half the partner's defense, plus a
                // random -7..7; for example, attack 50 and defense 30 give 28..42, and a
                // non-positive result becomes a random 1..10. The dodge chance for partner dodge
                // rate 5 with agility 60 against 30 is 5 + 30/15 = 7.
                int dmg = stats.getAttack() - (partner.stats.getDefense() >> 1) + MathUtil.randomInt(-7, 7);
                int finalDmg = dmg > 0 ? dmg : MathUtil.randomInt(1, 10);
                int dodgeChance = partner.stats.getDodgeRate() + (partner.stats.getAgility() - stats.getAgility()) / 15;
                if (MathUtil.chance(dodgeChance)) {
                    damageValue = 0;
                    battle.addDamageNumber(1,
                            partner.getLeft() + partner.getBoundsWidth() / 2,
                            partner.sprite.getPosY() - 10,
                            partner.side == 1 ? 2 : 0, 4);
                } else if (partner.isBlocked()) {
                    damageValue = 0;
                } else {
                    damageValue = finalDmg;
                    if (MathUtil.chance(stats.getCritRate())) {
                        // A critical hit doubles the damage, for example 35 to 70, and shows the
                        // style-2 popup.
                        damageValue <<= 1;
                        partner.showDamageText(-damageValue, true);
                    } else {
                        partner.applyHealthChange(-damageValue);
                    }
                    // Tier-1 buffs on the attacker run only on a landed hit. Type 12 heals the
                    // attacker by a percent of the damage, for example 40 at 25% heals 10. The
                    // other types put debuffs on the partner, some worth minus half a stat:
                    // defense 40 gives -20.
                    Buff[] list = findEffectsByKind(1);
                    if (list != null) {
                        for (int b = 0; b < list.length; b++) {
                            if (list[b].type == 12) {
                                list[b].activate(this);
                                applyHealthChange(damageValue * list[b].value / 100);
                            } else {
                                Buff lb = list[b];
                                switch (lb.type) {
                                    case 2:
                                        if (MathUtil.chance(lb.value)) {
                                            partner.addEffect(BattleScene.findBuff(lb.param).instantiate(3, 0));
                                        }
                                        break;
                                    case 19:
                                        partner.addEffect(BattleScene.findBuff(lb.param).instantiate(3, 500));
                                        break;
                                    case 26:
                                        partner.addEffect(BattleScene.findBuff(lb.param).instantiate(3, -partner.stats.getDefense() * 50 / 100));
                                        break;
                                    case 27:
                                        partner.addEffect(BattleScene.findBuff(lb.param).instantiate(3, -partner.stats.getAttack() * 50 / 100));
                                        break;
                                    case 28:
                                        partner.addEffect(BattleScene.findBuff(lb.param).instantiate(3, -partner.stats.getCritRate() * 50 / 100));
                                        break;
                                    case 29:
                                        partner.addEffect(BattleScene.findBuff(lb.param).instantiate(3, -partner.stats.getDodgeRate() * 50 / 100));
                                        break;
                                }
                            }
                        }
                    }
                }
                break;
            case 8:
                // Trigger 8: each tier-4 type-13 buff on the partner hurts the attacker by a
                // percent of the damage, so 40 at 50% costs 20. pendingHit then lets draw() phase
                // 3 fire trigger 3 once the damage queue is empty.
                Buff[] reflectList = partner.findEffectsByKind(4);
                if (reflectList != null) {
                    for (int b = 0; b < reflectList.length; b++) {
                        if (reflectList[b].type == 13 && damageValue > 0) {
                            reflectList[b].activate(partner);
                            applyHealthChange(-damageValue * reflectList[b].value / 100);
                        }
                    }
                }
                pendingHit = true;
                break;
            case 9:
                // Trigger 9 applies the skill to its targets: level 1 deals damage, level 2 heals
                // or cleanses, and level 3 restores a percent of max HP or MP.
                switch (currentAction.level) {
                    case 1:
                        for (int t = 0; t < targets.length; t++) {
                            Fighter target = targets[t];
                            int base = currentAction.calcDamage(stats);
                            // Chance that the target evades the skill.
                            int dodgeRate = FixedMath.toInt(FixedMath.mul(FixedMath.div(
                                    FixedMath.mul(FixedMath.fromInt(((target.stats.getSpirit() << 1)
                                            + target.stats.getMp()) / 3),
                                            FixedMath.parse("0.01")),
                                    FixedMath.mul(FixedMath.fromInt(((target.stats.getSpirit() << 1)
                                            + target.stats.getMp()) / 3),
                                            FixedMath.parse("0.01"))
                                            + FixedMath.fromInt(3)),
                                    FixedMath.fromInt(100)))
                                    + (target.stats.getSpirit() - stats.getSpirit()) / 15;
                            // For example, a target with spirit 30 and MP 60 gets (60+60)/3 = 40,
                            // so 0.4/(0.4+3)*100, about 11, plus the spirit difference divided by
                            // 15.
                            if (MathUtil.chance(dodgeRate)) {
                                damageValue = 0;
                                battle.addDamageNumber(2,
                                        target.getLeft() + target.getBoundsWidth() / 2,
                                        target.sprite.getPosY() - 10,
                                        target.side == 1 ? 2 : 0, 4);
                            } else if (!target.isBlocked()) {
                                int val = base;
                                int elem = target.element;
                                int skillElem = currentAction.element;
                                int weather = MapScene.weatherType;
                                // The target's element shifts the base by 20%. Element 1 loses
                                // against skill element 2 and gains against 3; element 2 gains
                                // against 1 and loses against 3; element 3 gains against 2 and
                                // loses against 1. For example, base 100 against target 2 with
                                // skill 3 gives 80, and default weather then makes it 88.
                                switch (elem) {
                                    case 1:
                                        val = base - (skillElem == 2 ? FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(base), FixedMath.parse("0.2"))) : 0);
                                        if (skillElem == 3) {
                                            val += FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(val), FixedMath.parse("0.2")));
                                        }
                                        break;
                                    case 2:
                                        val = base + (skillElem == 1 ? FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(base), FixedMath.parse("0.2"))) : 0);
                                        if (skillElem == 3) {
                                            val -= FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(val), FixedMath.parse("0.2")));
                                        }
                                        break;
                                    case 3:
                                        val = base + (skillElem == 2 ? FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(base), FixedMath.parse("0.2"))) : 0);
                                        if (skillElem == 1) {
                                            val -= FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(val), FixedMath.parse("0.2")));
                                        }
                                        break;
                                }
                                // A second ±10% layer is keyed on weatherType and applied to
                                // the already-adjusted value. On 1001, element 3 loses 10% and
                                // elements 1 and 2 gain 10%. On 1004, element 3 loses 10% and
                                // element 2 gains 10%. Every other weather gives element 3 +10% and
                                // element 2 -10%.
                                switch (weather) {
                                    case 1001:
                                        if (skillElem == 3) {
                                            val -= FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(val), FixedMath.parse("0.1")));
                                        }
                                        if (skillElem == 1) {
                                            val += FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(val), FixedMath.parse("0.1")));
                                        }
                                        if (skillElem == 2) {
                                            val += FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(val), FixedMath.parse("0.1")));
                                        }
                                        break;
                                    case 1004:
                                        if (skillElem == 3) {
                                            val -= FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(val), FixedMath.parse("0.1")));
                                        }
                                        if (skillElem == 2) {
                                            val += FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(val), FixedMath.parse("0.1")));
                                        }
                                        break;
                                    default:
                                        if (skillElem == 3) {
                                            val += FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(val), FixedMath.parse("0.1")));
                                        }
                                        if (skillElem == 2) {
                                            val -= FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(val), FixedMath.parse("0.1")));
                                        }
                                        break;
                                }
                                // A random spread of -7..7 is added, and a non-positive result
                                // becomes a random 1..10, so a hit that lands always does damage.
                                damageValue = val + MathUtil.randomInt(-7, 7);
                                damageValue = damageValue > 0 ? damageValue : MathUtil.randomInt(1, 10);
                                // The attacker's own buffs modify the hit: 22 raises element-1
                                // damage by 20%, and 32 gives element-3 skills a 20% chance to add
                                // buff 1 to the target. 21 gives element-2 skills a 20% chance to
                                // call applyDrain with 3% of the target's max MP (6 for 200), and
                                // 31 raises skill 3 by 20%.
                                if (currentAction.element == 1) {
                                    if (findEffect(22) != null) {
                                        damageValue += FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(damageValue), FixedMath.parse("0.2")));
                                    }
                                }
                                if (currentAction.element == 3 && findEffect(32) != null
                                        && MathUtil.chance(20)) {
                                    target.addEffect(BattleScene.findBuff(1).instantiate(3, 0));
                                }
                                if (currentAction.element == 2 && findEffect(21) != null
                                        && MathUtil.chance(20)) {
                                    target.applyDrain(target.stats.getMaxMp() * 3 / 100);
                                }
                                if (currentAction.id == 3 && findEffect(31) != null) {
                                    damageValue += FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(damageValue), FixedMath.parse("0.2")));
                                }
                                if (MathUtil.chance(stats.getCritRate())) {
                                    // A critical hit stores damageValue as negative 1.5 times the
                                    // damage, for example 40 becomes -60, and passes it to
                                    // showDamageText as it is.
                                    damageValue = -FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(damageValue), FixedMath.parse("1.5")));
                                    target.showDamageText(damageValue, true);
                                } else {
                                    target.applyHealthChange(-damageValue);
                                }
                                // Target buffs from the skill table apply only on a hit; the self
                                // buffs on the next line apply on every pass, dodged or blocked.
                                applyEffects(target, 1);
                            }
                            applyEffects(this, 2);
                        }
                        break;
                    case 2:
                        for (int t = 0; t < targets.length; t++) {
                            // Skill 45 strips the listed effect types from the first target only,
                            // since the return ends trigger 9 at once.
                            if (currentAction.id == 45) {
                                targets[t].removeEffect(targets[t].findEffect(1));
                                targets[t].removeEffect(targets[t].findEffect(5));
                                targets[t].removeEffect(targets[t].findEffect(14));
                                targets[t].removeEffect(targets[t].findEffect(23));
                                targets[t].removeEffect(targets[t].findEffect(24));
                                targets[t].removeEffect(targets[t].findEffect(25));
                                targets[t].removeEffect(targets[t].findEffect(29));
                                targets[t].removeEffect(targets[t].findEffect(30));
                                return;
                            } else {
                                // A nonzero baseEffect heals the target by calcDamage, and buff 15
                                // adds 20%; targets other than this fighter refresh their phase
                                // right away.
                                if (currentAction.baseEffect != 0) {
                                    int dmg2 = currentAction.calcDamage(stats);
                                    if (findEffect(15) != null) {
                                        dmg2 += FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(dmg2), FixedMath.parse("0.2")));
                                    }
                                    targets[t].applyHealthChange(dmg2);
                                    if (!targets[t].equals(this)) {
                                        targets[t].updatePhase();
                                    }
                                }
                                applyEffects(targets[t], 1);
                                applyEffects(this, 2);
                            }
                        }
                        break;
                    case 3:
                        // On a multi-target use, dead targets are revived through reset(false)
                        // before healing. baseEffect -1 restores a percent of max MP and 0 a
                        // percent of max HP, taken from actionState[3]; for example, max HP 500 at
                        // 30 gives +150.
                        boolean multi = false;
                        if (targets.length > 1) {
                            multi = true;
                        }
                        heldItem = null;
                        for (int t = 0; t < targets.length; t++) {
                            if (multi && targets[t].phase == 4) {
                                targets[t].reset(false);
                            }
                            switch (currentAction.baseEffect) {
                                case -1:
                                    targets[t].applyDrain(targets[t].stats.getMaxMp() * actionState[3] / 100);
                                    if (!targets[t].equals(this)) {
                                        targets[t].updatePhase();
                                    }
                                    break;
                                case 0:
                                    targets[t].applyHealthChange(targets[t].stats.getMaxHp() * actionState[3] / 100);
                                    if (!targets[t].equals(this)) {
                                        targets[t].updatePhase();
                                    }
                                    break;
                            }
                            applyEffects(targets[t], 1);
                            applyEffects(this, 2);
                        }
                        break;
                }
                break;
            case 10:
                currentAction = Inventory.findRecord(actionState[2]);
                startQiling();
                break;
        }
    }

    /**
     * Table rows read [0] buff id, [1] recipient (1 target, 2 self), [2] first instantiate
     * argument, [3] value, [4] chance percent. The chance is rolled before the recipient filter,
     * so each row is rolled again in both calls. Skill 15 with buff 18 raises the first argument
     * by one.
     */
    private void applyEffects(Fighter target, int type) {
        if (currentAction.table == null) {
            return;
        }
        for (int i = 0; i < currentAction.table.length; i++) {
            if (!MathUtil.chance(currentAction.table[i][4])) {
                continue;
            }
            int effect = currentAction.table[i][2];
            if (currentAction.id == 15 && findEffect(18) != null) {
                effect++;
            }
            if (currentAction.table[i][1] != type) {
                continue;
            }
            switch (type) {
                case 1:
                    target.addEffect(BattleScene.findBuff(currentAction.table[i][0]).instantiate(effect, currentAction.table[i][3]));
                    break;
                case 2:
                    addEffect(BattleScene.findBuff(currentAction.table[i][0]).instantiate(effect, currentAction.table[i][3]));
                    break;
            }
        }
    }

    /**
     * Picks targets: one for level 1, two for levels 2 and 3, starting from actionState[0];
     * partner is the first target. The effect definition is looked up by currentAction.cooldown.
     * animType 1 travels from this fighter to the partner; animType 0 and 2 attach to targets, and
     * 2 also adds a linked effect at the partner's battlefield index.
     */
    private void startQiling() {
        int count = 1;
        if (currentAction.level == 2 || currentAction.level == 3) {
            count = 2;
        }
        targets = battle.findUnits(side, count, actionState[0], currentAction.getPower());
        partner = targets[0];
        if (currentAction.level == 3 && currentAction.getPower() > 1) {
            targets = battle.units.getTargetFighters(1, 2);
        }
        int layer = battle.battlefield.indexOf(partner);
        SkillDef skill2 = BattleScene.findSkill(currentAction.cooldown);
        introEffect = skill2.createEffect(side);
        if (skill2.animType == 2) {
            linkedEffect = BattleScene.findSkill(skill2.linkedSkillId).createEffect(side);
            skill2.attach(linkedEffect, partner);
            linkedEffect.addTransition(0, 1, 0);
            battle.battlefield.insert(linkedEffect, layer);
        }
        if (skill2.animType == 1) {
            skill2.attach(introEffect, this);
        } else if (currentAction.getPower() > 1) {
            // The fan covers the smaller of power and target count; for example, power 3 with 2
            // targets attaches twice.
            int fanCount = currentAction.getPower() > targets.length
                    ? targets.length : currentAction.getPower();
            for (int f = 0; f < fanCount; f++) {
                skill2.attach(introEffect, targets[f]);
            }
        } else {
            skill2.attach(introEffect, partner);
        }
        switch (skill2.animType) {
            case 0:
            case 2:
                introEffect.addTransition(0, 1, 0);
                // "act" fires trigger 9, which applies the results, and the last frame fires
                // trigger 1, which cleans up; animType 1 binds these to sequence 1, after the move
                // to the partner.
                introEffect.addCondition("act", 0, 9);
                introEffect.addCondition("f==fLast", 0, 1);
                break;
            case 1:
                introEffect.addTransition(0, -1, 0);
                introEffect.addTransition(1, 1, 0);
                introEffect.addCondition("mto " + partner.sprite.getPosX() + ","
                        + partner.sprite.getFrameCenterY(), 0, 2);
                introEffect.addCondition("act", 1, 9);
                introEffect.addCondition("f==fLast", 1, 1);
                break;
        }
        battle.battlefield.add(introEffect);
        introEffect.start(this);
    }

    /**
     * Rebuilds filteredList from the source entries whose [2] equals this fighter's group; an
     * empty source leaves it empty but not null.
     */
    final void filterSkills(Vector source) {
        if (filteredList == null) {
            filteredList = new Vector(1, 1);
        } else {
            filteredList.removeAllElements();
            filteredList = null;
            filteredList = new Vector(1, 1);
        }
        for (int i = 0; i < source.size(); i++) {
            int[] skillEntry = (int[]) source.elementAt(i);
            if (skillEntry[2] == group) {
                filteredList.addElement(skillEntry);
            }
        }
    }

    /**
     * The Drawable geometry is read from the sprite; getHeight and getWidth return the frame
     * centre coordinates.
     */
    public final int getHeight() { return sprite.getFrameCenterY(); }
    public final int getWidth() { return sprite.getFrameCenterX(); }
    public final int getX() { return sprite.getPosX(); }
    public final int getY() { return sprite.getPosY(); }
    public final int getLeft() { return sprite.getDefaultX(0, 0); }
    public final int getTop() { return sprite.getDefaultY(0, 0); }
    public final int getBoundsWidth() { return sprite.getDefaultWidth(0, 0); }
    public final void setVisible(boolean v) { sprite.setVisible(v); }
    public final int getZOrder() { return -1; }
    public final boolean isVisible() { return false; }
    public final void triggerNpcEvent(int npcId, int faceType, int mode) {}
    public final void onHit(int dmg) {}

    /**
     * Shared setup for both constructors. The named row tables are passed to Animation2.playTable
     * by the action code. actionState is allocated here so the other methods can index it without
     * null checks.
     */
    private Fighter(BattleScene battle) {
        element = 0;
        stunned = false;
        this.battle = battle;
        actionTable = new Hashtable();
        int[][] trickact = new int[][]{{2, 2, 0}, {3, -1, 0}, {2, 2, 1}};
        actionTable.put("trickact", trickact);
        int[][] shi = new int[][]{{1, 1, 0}, {1, 1, 1}};
        actionTable.put("shi", shi);
        int[][] acta = new int[][]{{7, 1, 0}};
        actionTable.put("acta", acta);
        actionTable.put("bact", new int[][]{{4, 2, 0}});
        actionTable.put("death", new int[][]{{6, 1, 0}});
        actionTable.put("eatmed", new int[][]{{0, 1, 0}, {0, 1, 1}});
        actionState = new int[]{0, 0, 0, 0};
    }

    private int posX;
    private int posY;
    /**
     * Written by the menu through setActionState and setActionParam, read by update() step 3,
     * startMove and onChange.
     */
    int[] actionState;
    Role stats;
    Vector effects;
    private Hashtable actionTable;
    /**
     * Holds 0 idle, 1 skill or item, 3 move, 4 dead, 5 hit reaction, 14 low health; draw() and
     * updatePhase switch on it.
     */
    int phase;
    BattleScene battle;
    private Sprite sprite;
    /**
     * 1 for the constructor that takes a type, 2 for the one that takes file names; it selects the
     * popup layer, offsets and skill files.
     */
    public byte side;
    /**
     * Compared with the skill's element in the trigger-9 damage matrix.
     */
    int element;
    int turnCount;
    private TransitionTable pendingAction;
    private ActionMenu overlay;
    private boolean overlayShown;
    private boolean ready;
    private Animation2 introEffect;
    private Animation2 skillEffect;
    private Animation2 linkedEffect;
    private static final String[] skillNames = new String[]{"quan", "quan1"};
    public boolean stunned;
    /**
     * Holds update() steps 0 effects, 1 menu, 2 wait, 3 act; onSceneExit advances it from 1 to 2.
     */
    private int stepIndex;
    /**
     * Index into the tier-0 effect snapshot, kept across update() calls.
     */
    private int itemIndex;
    /**
     * Matched against entry [2] in filterSkills, and stored as the target index when startMove
     * retargets onto this fighter.
     */
    int group;
    private Animation2 actionEffect;
    /**
     * The unit hit by the current melee attack or the first skill target; read by triggers 2, 3, 7
     * and 8.
     */
    private Fighter partner;
    /**
     * Set by trigger 8 and cleared by trigger 3, so the return step runs only once.
     */
    private boolean pendingHit;
    /**
     * The last damage dealt; 0 after a dodge or block, so trigger 8 reflects nothing.
     */
    private int damageValue;
    private Fighter[] targets;
    private Skill currentAction;
    Vector filteredList;
    /**
     * An item held by this fighter, returned to the inventory on death and cleared by level-3
     * actions.
     */
    Task heldItem;
}
