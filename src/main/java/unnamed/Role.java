/*
 * Holds a character's stat matrix, skills, equipment slots, suit counts and equipment buffs. Every
 * stat change goes through setStat, which stores base values and recomputes the cells derived from
 * them (max HP, max MP, attack, defense, crit, dodge, speed); equipment cells are added to instead
 * of replaced. A role comes either from a text table (createById → findRecord → applyRecord) or
 * from create, and is saved and restored by writeTo and readFrom in one fixed field order. equip
 * and unequip apply one item's values with opposite signs, so a role returns to its earlier state
 * only if both are given the same item. stats must be allocated before any stat method is called.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Represents a character in the game.
 */
public final class Role {
    public int id;
    public String name;
    /**
     * Set by adjustSuitCount when a suit's count reaches 5, and reset to -1 whenever any piece
     * that belongs to a suit is removed.
     */
    public byte suitIndex = -1; // suit track index (made by same kind equipment)
    /**
     * Indexed by equip.suit, and each count is kept within 0..5 by adjustSuitCount.
     */
    public int[] suitCounts= new int[6]; // track suit of equipments.
    /**
     * Each element is an int[] of {effect kind, summed amount, number of contributing pieces},
     * kept up to date by adjustEffect and saved as a matrix by writeTo.
     */
    public Vector buffs;
    /**
     * Entries are int[]{effectId}, added by equip for items whose total is 5 and whose
     * effectTarget is 0.
     */
    private Vector extraItems;
    /**
     * 0: 等级、经验、升级所需经验、潜能、累计潜能、[5]、[6]
     * 1: 根骨、装备根骨、当前HP、HP上限、额外HP
     * 2: 灵力、装备灵力、当前MP、MP上限、额外MP
     * 3: 外功、装备外功、攻击、额外攻击
     * 4: 资质、装备资质、防御、额外防御
     * 5: 敏捷、装备敏捷、暴击、额外暴击、闪避、额外闪避、速度、额外速度
     * 随根骨约数：Hp 11，随灵力约数：Mp 13
     */
    private int[][] stats;
    /**
     * Grows and shrinks by copying into a new array of the new length; null while the role has no
     * skills.
     */
    public Skill[] skills;
    /**
     * Nothing in this class uses these values apart from writeTo and readFrom, which save and load
     * them as they are.
     */
    public int[] counters = new int[5];
    /**
     * Five main slots. setEquipSlot only swaps the item in, and writeTo saves each item's id plus
     * its four attr values.
     */
    private Equipment[] equipSlots = new Equipment[5];
    /**
     * Two slots; only each item's id is saved, so readFrom rebuilds the base item, not a variant.
     */
    private Equipment[] accessorySlots = new Equipment[2];
    /**
     * These flat bonuses are added on top of the matrix values in getAttack, getDefense,
     * getDodgeRate and getCritRate; setStat never touches them.
     */
    public int attackBonus;
    public int defenseBonus;
    public int dodgeBonus;
    public int critBonus;

    /**
     * Adds the whole maximum to the current value, and changeHp/changeMp then cap the result, so
     * HP and MP end up full: HP 30 of 110 becomes min(140, 110) = 110.
     */
    public final void clampResources() {
        changeHp(getMaxHp());
        changeMp(getMaxMp());
    }

    /**
     * Raises the level cell only; unlike addExp, it leaves the exp cost and potential unchanged.
     */
    public final void boostLevel(int amount) {
        stats[0][0] += amount;
    }

    /**
     * Row 0 lists skill ids that must be learned and row 1 holds the minimum level. Levels with no
     * case, such as 8 or 11, return null. Level 3, for example, needs skills 31 and 32 and level
     * 30.
     */
    public static final int[][] getRequirements(int level) {
        switch(level) {
            case 2:  return new int[][]{new int[0],new int[]{10}};
            case 3:  return new int[][]{new int[]{31,32}, new int[]{30}};
            case 4:  return new int[][]{new int[0], new int[]{20}};
            case 5:  return new int[][]{new int[]{33,34}, new int[]{50}};
            case 6:  return new int[][]{new int[]{36}, new int[]{30}};
            case 7:  return new int[][]{new int[]{37}, new int[]{10}};
            case 9:  return new int[][]{new int[]{36}, new int[]{20}};
            case 10: return new int[][]{new int[]{35,38}, new int[]{50}};
            case 12: return new int[][]{new int[]{39}, new int[]{20}};
            case 13: return new int[][]{new int[0], new int[]{10}};
            case 14: return new int[][]{new int[]{41}, new int[]{30}};
            case 15: return new int[][]{new int[]{40,42}, new int[]{50}};
        }

        return null;
    }

    /**
     * A null table means there is no requirement. Otherwise each skill in row 0 must have a level
     * above 0, and the role's level must be at least each value in row 1.
     */
    public final boolean meetsRequirements(int level) {
        int[][] cond;
        if((cond = getRequirements(level)) == null) {
            return true;
        }

        for(int i = 0; i < cond.length; i++) {
            for(int k = 0; k < cond[i].length; k++) {
                // skill条件
                if(i == 0) {
                    // getSkillLevel returns 0 for a skill the role does not have, so a missing
                    // skill fails the check.
                    if(this.getSkillLevel(cond[0][k]) <= 0) {
                        return false;
                    }
                    // 等级条件
                } else {
                    if(this.getLevel() < cond[1][k]) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Sums the raw attack of the five main slots only; the accessory slots and the equipment
     * attack cell that equip fills are not included.
     */
    public final int getEquipAttack() {
        int i, attack = 0;

        if(this.equipSlots != null) {
            for(i = 0; i < this.equipSlots.length; i++) {
                if(this.equipSlots[i] != null) {
                    attack += this.equipSlots[i].attack;
                }
            }
        }

        return attack;
    }

    /**
     * Same scan as getEquipAttack, over the defense values of the main slots.
     */
    public final int getEquipDefense() {
        int i, defense = 0;

        if(this.equipSlots != null)
        {
            for(i = 0; i < this.equipSlots.length; i++) {
                if(this.equipSlots[i] != null) {
                    defense += this.equipSlots[i].defense;
                }
            }
        }

        return defense;
    }

    /**
     * Caps at the maximum first and then floors at 0, so the result lies in 0..max: with max 110
     * and HP 100, +30 gives 110 and -200 gives 0.
     */
    public final void changeHp(int amount) {
        stats[1][2] += amount;

        if(stats[1][2] > this.getMaxHp()) {
            stats[1][2] = this.getMaxHp();
        }

        if(stats[1][2] < 0) {
            stats[1][2] = 0;
        }
    }

    /**
     * Same clamping as changeHp, applied to current MP and getMaxMp.
     */
    public final void changeMp(int amount) {
        stats[2][2] += amount;

        if(stats[2][2] > this.getMaxMp()) {
            stats[2][2] = this.getMaxMp();
        }

        if(stats[2][2] < 0) {
            stats[2][2] = 0;
        }
    }

    /**
     * No bounds check is made; create and applyRecord allocate 6x8, but readFrom installs whatever
     * shape was saved.
     */
    public final int getStat(int kind, int id) {
        return stats[kind][id];
    }

    /**
     * For kinds 1-5, id 0 replaces the base value and recomputes the cells derived from it. The
     * equipment cells instead add the value, which is why equip passes positive amounts and
     * unequip passes negative ones.
     */
    public final void setStat(int kind, int id, int value) {
        switch(kind) {
            case 0: //经验、等级
                stats[kind][id] = value;
                break;
            case 1: //根骨
                switch(id) {
                    case 0:
                        // A base of 0 is ignored, so the earlier base and max HP stay as they
                        // were.
                        if(value == 0) {
                            break;
                        }
                        stats[kind][id] = value;
                        // Max HP is base × 11, so base 10 gives 110 in cell 3; cell 4 holds the
                        // extra HP from equipment.
                        stats[kind][id + 3] = stats[kind][id] * 11;
                        recalcDerivedStats();
                        break;
                    case 1:
                    case 4:
                        stats[kind][id] += value;
                        break;
                    case 2:
                    case 3:
                        stats[kind][id] = value;
                        break;
                }
                break;
            case 2: //灵力
                switch(id) {
                    case 0:
                        if(value == 0) {
                            break;
                        }
                        stats[kind][id] = value;
                        // Max MP is base × 13, so base 6 gives 78.
                        stats[kind][id + 3] = stats[kind][id] * 13;
                        recalcDerivedStats();
                        break;
                    case 1:
                    case 4:
                        stats[kind][id] += value;
                        break;
                    case 2:
                    case 3:
                        stats[kind][id] = value;
                        break;
                }
                break;
            case 3://外功
                switch(id) {
                    case 0:
                        stats[kind][id] = value;
                        // Attack is strength × 4 + base aptitude: strength 8 and aptitude 5 give
                        // 37. Because this reads aptitude, the aptitude setter also recomputes
                        // attack.
                        stats[kind][id + 2] = (stats[kind][id] << 2) + stats[4][0];
                        recalcDerivedStats();
                        break;
                    case 1:
                    case 3:
                        stats[kind][id] += value;
                        break;
                    case 2:
                        stats[kind][id] = value;
                        break;
                }
                break;
            case 4://资质
                switch(id) {
                    case 0:
                        stats[kind][id] = value;
                        // Defense is aptitude × 4.
                        stats[kind][id + 2] = stats[kind][id] << 2;
                        // attack also depends on aptitude
                        stats[3][id + 2] = ((stats[3][id] << 2) + stats[kind][id]);
                        recalcDerivedStats();
                        break;
                    case 1:
                    case 3:
                        stats[kind][id] += value;
                        break;
                    case 2:
                        stats[kind][id] = value;
                        break;
                }
                break;
            case 5://敏捷
                switch(id) {
                    case 0:
                        // Cell 6, the speed base, is reset to the agility value before
                        // recalcDerivedStats runs.
                        stats[kind][0] = value;
                        stats[kind][6] = value;
                        recalcDerivedStats();
                        break;

                    case 1:
                        stats[kind][id] += value;
                        // Equipment agility also counts as extra speed in cell 7, next to the
                        // equip.speed that equip adds separately.
                        stats[5][7] += value;
                        // Equipment crit and dodge are rebuilt from the equipment cells for
                        // agility, strength and spirit, which equip sets before agility: 20, 4 and
                        // 6 give crit (40+4+6)/20 = 2 and dodge 60/20 = 3.
                        stats[5][3] = calcDerivedValue(stats[5][1], stats[3][1], stats[2][1]);
                        stats[5][5] = (stats[5][1] * 3) / 20;
                        break;

                    // Cells 2 and 4 come only from base values, so direct writes to them are
                    // ignored.
                    case 2:
                        break;

                    case 3:
                    case 5:
                    case 7:
                        stats[kind][id] += value;
                        break;

                    case 4:
                        break;

                    case 6:
                        stats[kind][id] = value;
                        break;
                }
                break;
        }
    }

    /**
     * Every base setter calls this, so the final call sees all current bases. Agility 30, strength
     * 10 and spirit 12 give crit 82/20 = 4 and dodge 90/20 = 4, both with integer division.
     */
    private final void recalcDerivedStats() {

        stats[5][2] = calcDerivedValue(stats[5][0], stats[3][0], stats[2][0]);
        stats[5][4] = (stats[5][0] * 3) / 20;
        stats[5][6] = stats[5][0];
    }

    /**
     * Record columns are 0 id, 1 level, 2 exp to next level, 3 name, and 4-8 base stats. The first
     * call allocates stats and reads the level and name; later calls keep them and only recompute
     * potential.
     */
    private void applyRecord(String[] record) {
        if(record != null) {
            if(this.stats == null) {
                this.stats = new int[6][8];

                setStat(0, 0, Integer.parseInt(record[1])); //0,0:等级
                setStat(0, 2, Integer.parseInt(record[2])); //0,2:升级所需经验
                this.name = record[3];
            } else {
                // Potential is (level−1) × 4 minus the current cell 3 plus the cumulative cell 4:
                // level 5 with 3 and 2 gives 16 − 3 + 2 = 15.
                setStat(0, 3, ((getStat(0, 0) - 1) << 2) - getStat(0, 3) + getStat(0, 4)); //0,3:潜能
            }

            setStat(1, 0, Integer.parseInt(record[4])); //1,0:根骨
            setStat(2, 0, Integer.parseInt(record[5])); //2,0:灵力
            // Aptitude is set last, and its setter recomputes attack and the derived stats from
            // all the final bases.
            setStat(5, 0, Integer.parseInt(record[8])); //5,0:敏捷
            setStat(3, 0, Integer.parseInt(record[6])); //3,0:外功
            setStat(4, 0, Integer.parseInt(record[7])); //4,0:资质
        }

        // Prints the resulting totals through Game.log.
        Game.log("等级:" + this.getLevel());
        Game.log("名字：" + this.name);
        Game.log("EXP:" + this.getExpToNext());
        Game.log("根骨:" + (stats[1][0] + stats[1][1]));
        Game.log("HP:" + this.getMaxHp());
        Game.log("灵力:" + getSpirit());
        Game.log("MP:" + this.getMaxMp());
        Game.log("外功:" + (stats[3][0] + stats[3][1]));
        Game.log("攻击:" + this.getAttack());
        Game.log("资质:" + this.getAptitude());
        Game.log("防御:" + this.getDefense());
        Game.log("敏捷:" + this.getAgility());
        Game.log("暴击:" + this.getCritRate());
        Game.log("闪避:" + this.getDodgeRate());
    }

    public final int getExpToNext() {
        return stats[0][2];
    }

    /**
     * Adds the speed base (cell 6) to the extra speed from equipment speed and agility (cell 7).
     */
    public final int getSpeedTotal() {
        return stats[5][6] + stats[5][7];
    }

    public final int getExpCurrent() {
        return stats[0][1];
    }

    public final int getSpirit() {
        return stats[2][0]+stats[2][1];
    }

    public final int getAptitude() {
        return stats[4][0]+stats[4][1];
    }

    public final int getAgility() {
        return stats[5][0]+stats[5][1];
    }

    /**
     * Returns true only when this call gained a level. At Game.levelCap exp builds up but stops at
     * the cost, and the call returns false. Otherwise the cost is subtracted, the new cost is
     * level² × 20 + 60, and potential grows by 4 plus Game.extraAttribPoints.
     */
    public final boolean addExp(int amount) {
        if(this.stats[0][0] == Game.levelCap) {
            this.stats[0][1] += amount;

            if(this.stats[0][1] >= this.stats[0][2]) {
                this.stats[0][1] = this.stats[0][2];
                return false;
            } else {
                return false;
            }
        } else {
            this.stats[0][1] += amount;

            if(this.stats[0][1] >= this.stats[0][2]) {
                this.stats[0][0]++;
                this.stats[0][1] -= this.stats[0][2];
                this.stats[0][2] = this.stats[0][0] * this.stats[0][0] * 20 + 60;
                this.stats[0][3] += 4 + Game.extraAttribPoints;
                this.stats[0][5]++;
                this.clampResources();
                // Calling again with 0 handles a gain large enough for several levels. For
                // example, level 2 at 90/100 plus 250 reaches level 3 with 240/240, and then level
                // 4 with 0/380, when the cap is above 4.
                this.addExp(0);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Raises both the cumulative cell 4 and the spendable cell 3; applyRecord's recompute uses
     * cell 4.
     */
    public final void addPotential(int amount) {
        this.stats[0][4] += amount;
        this.stats[0][3] += amount;
    }

    public final int getPotential() {
        return this.stats[0][3];
    }

    public final void setPotential(int value) {
        this.stats[0][3] = value;
    }

    /**
     * Sets every skill's level2 to 1 and makes the cell 5 points equal level + cell 6; each array
     * element must be non-null.
     */
    public final void resetSkills() {
        if(this.skills == null) {
            return;
        }

        for(int i = 0; i < this.skills.length; i++) {
            this.skills[i].level2 = 1;
        }

        this.stats[0][5] = getStat(0, 0) + this.stats[0][6];
    }

    public final int getLevel() {
        return stats[0][0];
    }

    public final int getHp() {
        return stats[1][2];
    }

    /**
     * Cell 3 holds base × 11 and cell 4 holds the equipment HP.
     */
    public final int getMaxHp() {
        return (stats[1][3] + stats[1][4]);
    }

    public final int getMaxMp() {
        return (stats[2][3] + stats[2][4]);
    }

    public final int getMp() {
        return stats[2][2];
    }

    /**
     * Adds the base-derived attack, the equipment attack and attackBonus.
     */
    public final int getAttack() {
        return (stats[3][2] + stats[3][3] + attackBonus);
    }

    public final int getDefense() {
        return (stats[4][2] + stats[4][3] + defenseBonus);
    }

    /**
     * Adds the base-derived dodge, the equipment dodge and dodgeBonus.
     */
    public final int getDodgeRate() {
        return (stats[5][4] + stats[5][5] + dodgeBonus);
    }

    /**
     * Adds the base-derived crit, the equipment crit and critBonus.
     */
    public final int getCritRate() {
        return (stats[5][2] + stats[5][3] + critBonus);
    }

    /**
     * Returns the item that was replaced, or null. It changes no stats, so the caller must call
     * unequip and equip itself; slot must be 0..4.
     */
    public final Equipment setEquipSlot(Equipment equip, int slot) {
        if(this.equipSlots[slot] == null) {
            this.equipSlots[slot] = equip;
            return null;
        } else {
            Equipment res = this.equipSlots[slot];
            this.equipSlots[slot] = equip;
            return res;
        }
    }

    /**
     * Same swap as setEquipSlot for the two accessory slots; slot must be 0..1.
     */
    public final Equipment setAccessorySlot(Equipment equip, int slot) {
        if(this.accessorySlots[slot] == null) {
            this.accessorySlots[slot] = equip;
            return null;
        } else {
            Equipment res = this.accessorySlots[slot];
            this.accessorySlots[slot] = equip;
            return res;
        }
    }

    /**
     * Appends by copying into an array one longer; null is ignored and duplicate ids are not
     * checked.
     */
    public final void addSkill(Skill sk) {
        if(sk == null) {
            return;
        }

        if(this.skills == null) {
            this.skills = new Skill[1];
            this.skills[0] = sk;
            return;
        }

        Skill[] pointer = this.skills;
        this.skills = new Skill[this.skills.length + 1];
        System.arraycopy(pointer, 0, this.skills, 0, pointer.length);
        this.skills[this.skills.length - 1] = sk;
    }

    /**
     * Nulls the first match, then the loop carries the gap to the end before the array is
     * shortened: [A,B,C] without B becomes [A,null,C], then [A,C,null], then [A,C]. Nothing
     * happens if the id is absent.
     */
    private void removeSkill(int id) {
        if(this.skills == null) {
            return;
        }

        for(int i = 0; i < this.skills.length; i++) {
            if(this.skills[i].id == id) {
                this.skills[i] = null;

                for(int k = 0; k < this.skills.length - 1; k++) {
                    if(this.skills[k] == null) {
                        this.skills[k] = this.skills[k + 1];
                        this.skills[k + 1] = null;
                    }
                }

                Skill[] pointer = this.skills;
                this.skills = new Skill[this.skills.length - 1];
                System.arraycopy(pointer, 0, this.skills, 0, pointer.length - 1);
                return;
            }
        }
    }

    /**
     * Returns level2 of the first skill with this id, or 0 when there is none.
     */
    public final int getSkillLevel(int id) {
        if(this.skills != null) {
            for(int i = 0; i < this.skills.length; i++) {
                if(this.skills[i].id == id) {
                    return this.skills[i].level2;
                }
            }
        }

        return 0;
    }

    /**
     * Returns the first skill with this id, or null when the role has none.
     */
    public final Skill findSkill(int id) {
        if(this.skills == null) {
            return null;
        } else {
            for(int i = 0; i < this.skills.length; i++) {
                if(this.skills[i].id == id) {
                    return this.skills[i];
                }
            }

            return null;
        }
    }

    /**
     * The equipment cells get the item's values through the same factors as the base formulas:
     * attack gets attack + strength × 4 + speed, defense gets defense + aptitude × 4, and HP and
     * MP get bonus + stat × 11 or × 13.
     */
    public final void equip(Equipment equip) {
        // track suit equipments
        adjustSuitCount(true, equip.suit);

        // 根骨
        setStat(1, 1, equip.rootBone);
        //灵力
        setStat(2, 1, equip.spirit);
        //外功
        setStat(3, 1, equip.strength);
        setStat(3, 3, equip.attack + ((equip.strength << 2) + equip.speed));
        //资质
        setStat(4, 1, equip.aptitude);
        setStat(4, 3, equip.defense + (equip.aptitude << 2));

        setStat(1, 4,equip.bonusHp + (equip.rootBone*11));
        setStat(2, 4, equip.bonusMp + (equip.spirit*13));

        setStat(5, 1, equip.agility);
        setStat(5, 7, equip.speed);

        // Items whose total is not 5 feed a buff. Items with total 5 add an extra-item entry
        // (target 0) or grant their effect skill at level 0.
        if(equip.total != 5) {
            adjustEffect(equip.effectId, equip.effectValue, equip.suit);
            return;
        }

        if(equip.effectTarget == 0) {
            if(this.extraItems == null) {
                this.extraItems = new Vector(1, 1);
            }

            this.extraItems.addElement(new int[]{equip.effectId});
        } else {
            this.addSkill(Inventory.findRecord(equip.effectId).withLevel(0));
        }
    }

    /**
     * A negative index means the item has no suit. Counts are kept within 0..5, and removing any
     * suited piece clears suitIndex.
     */
    private void adjustSuitCount(boolean countUp, byte index) {
        if(index >= 0) {
            if(countUp){
                suitCounts[index]++;
            }else{
                suitCounts[index]--;
                // suit 5 loses its skill 17
                if(index == 5){
                    this.removeSkill(17);
                }                        
                suitIndex = -1;
            }
            if(suitCounts[index] >= 5){
                suitCounts[index] = 5;
                suitIndex = index;
                // Each call that leaves a suit full prints the suit index to standard output.
                System.out.println("suitindex:"+index);
                // full suit 5 grants skill 17 at level 2
                if(index == 5){
                    // Because the count stays at 5, every further piece of a full suit 5 runs this
                    // branch again; the findSkill check keeps skill 17 from being added twice.
                    try{
                        if(this.findSkill(17) == null) this.addSkill(Inventory.findRecord(17).withLevel(2));
                    }catch(NullPointerException npex){
                        this.addSkill(Inventory.findRecord(17).withLevel(2));
                    }catch(ArrayIndexOutOfBoundsException obex){
                        
                    }
                }
            }
            if(suitCounts[index] < 0){
                suitCounts[index]=0;
            }
        }
    }

    /**
     * kind ≤ 0 is ignored. With the suit full, count 4 and amount 40, adding 10 gives 50, count 5,
     * and then doubles to 100. Removing 10 halves this to 50 (count ≥ 5), leaves 40, and sets the
     * count to 4; when the count reaches 0 the entry is dropped.
     */
    private final void adjustEffect(int kind, int amount, byte suit) {
        if(kind <= 0) {
            return;
        }

        if(this.buffs == null) {
            this.buffs = new Vector(1, 1);
            int[] effect = new int[]{kind, amount, 1};
            this.buffs.addElement(effect);
            return;
        } else {
            int found = 0;

            for(int i = 0; i < this.buffs.size(); i++) {
                int[] effect = (int[])this.buffs.elementAt(i);

                if(kind == effect[0]) {
                    if(effect[2] >= 5){
                        effect[1] /= 2;
                    }
                    effect[1] += amount;

                    if(amount > 0) {
                        effect[2]++;
                        if(suit >= 0 && suitCounts[suit] >= 5){
                            effect[1] <<= 1;
                        }
                    } else {
                        effect[2]--;

                        if(effect[2] <= 0) {
                            this.buffs.removeElement(effect);
                        }
                    }

                    found++;
                    break;
                }
            }

            // Only kinds not already present get a new entry, with a count of 1.
            if(found <= 0) {
                int[] effect = new int[]{kind, amount, 1};
                this.buffs.addElement(effect);
            }
        }
    }

    /**
     * Mirrors equip in the same order with negated values, so it must receive the same item values
     * that equip applied.
     */
    public final void unequip(Equipment equip) {
        // track suit equipments
        adjustSuitCount(false, equip.suit);
        // 根骨
        setStat(1, 1, -equip.rootBone);
        //灵力
        setStat(2, 1, -equip.spirit);
        //外功
        setStat(3, 1, -equip.strength);
        setStat(3, 3, -(equip.attack + ((equip.strength << 2) + equip.speed)));
        //资质
        setStat(4, 1, -equip.aptitude);
        setStat(4, 3, -(equip.defense + (equip.aptitude << 2)));

        setStat(1, 4,-(equip.bonusHp + (equip.rootBone*11)));
        setStat(2, 4, -(equip.bonusMp + (equip.spirit*13)));

        setStat(5, 1, -equip.agility);
        setStat(5, 7, -equip.speed);

        if(equip.total != 5) {
            adjustEffect(equip.effectId, -equip.effectValue, equip.suit);
            return;
        }

        if(equip.effectTarget == 0) {
            if(this.extraItems == null) {
                return;
            }

            // A list of one entry is cleared outright; otherwise only the first entry whose effect
            // id matches is removed.
            if(this.extraItems.size() == 1) {
                this.extraItems.removeAllElements();
            } else {
                for(int i = 0; i < this.extraItems.size(); i++) {
                    int[] item = (int[])this.extraItems.elementAt(i);

                    if(equip.effectId == item[0]) {
                        this.extraItems.removeElement(item);
                        return;
                    }
                }
            }
        } else {
            // Removes the skill that equip granted, looked up by the effect id.
            this.removeSkill(equip.effectId);
        }
    }

    /**
     * Integer division: (2×30 + 10 + 12)/20 = 82/20 = 4.
     */
    public static final int calcDerivedValue(int primary, int second, int third) {
        return ((primary << 1) + second + third) / 20;
    }

    /**
     * Returns null when the table has no row for this id. After the record is applied, potential
     * is zeroed and HP and MP are filled.
     */
    public static final Role createById(int id) {
        Role hero = null;
        String[] data;
        if((data = findRecord(id)) != null) {
            hero = new Role();
            hero.applyRecord(data);
            hero.id = id;
            hero.setPotential(0);
            hero.clampResources();
        }

        return hero;
    }

    /**
     * Reopens the table on every call and scans rows keyed "0" to count−1, returning the first row
     * whose column 0 parses to id.
     */
    private static final String[] findRecord(int id) {

        ResourceLoader table = ResourceLoader.open("/res/data/role.txt");
        int count = table.getInt("count");

        for(int i = 0; i < count; i++) {
            String[] record = table.getRow(Integer.toString(i));

            if(Integer.parseInt(record[0]) == id) {
                return record;
            }
        }

        table.close();
        Runtime.getRuntime().gc();
        return null;
    }

    /**
     * No record is applied, so base stats stay 0 and max HP and MP stay 0. Skills are stored as
     * Inventory.findRecord returns them, without withLevel.
     */
    public static final Role create(int id, String name, int level, int[] skillIds) {
        Role hero = new Role();
        hero.stats = new int[6][8];
        hero.id = id;
        hero.name = name;
        hero.setStat(0, 0, level);

        if(skillIds != null) {
            hero.skills = new Skill[skillIds.length];

            for(int i = 0; i < skillIds.length; i++) {
                hero.skills[i] = Inventory.findRecord(skillIds[i]);
            }
        }

        return hero;
    }

    /**
     * Reapplies the base stats to an existing role, keeping its level, exp and name; current HP
     * and MP are not refilled.
     */
    public static final void reload(Role role) {
        String[] data;
        if((data = findRecord(role.id)) != null) {
            role.applyRecord(data);
        }
    }

    /**
     * Reads fields in exactly the order writeTo writes them. Any exception is printed, and the
     * hero keeps whatever was read before it.
     */
    public static final void readFrom(DataInputStream in, Role hero) {
        try {
            hero.id = in.readShort();
            hero.name = in.readUTF();
            hero.stats = ArrayIO.readIntMatrix(in);
            int[][] buff = ArrayIO.readIntMatrix(in);
            if(hero.buffs != null) {
                hero.buffs.removeAllElements();
            }

            hero.buffs = null;
            hero.buffs = new Vector(1, 1);
            if(buff != null) {
                for(int k = 0; k < buff.length; k++) {
                    hero.buffs.addElement(buff[k]);
                }
            }

            int skillCount;
            if((skillCount = in.readShort()) > 0) {
                hero.skills = new Skill[skillCount];

                for(int i = 0; i < skillCount; i++) {
                    hero.skills[i] = Inventory.findRecord(in.readShort()).withLevel(in.readInt());
                }
            }

            hero.counters = ArrayIO.readIntArray(in);

            int[] item;
            for(int i = 0; i < hero.equipSlots.length; i++) {
                if((item = ArrayIO.readIntArray(in)) != null) {
                    Equipment equip = (Equipment)Inventory.getItem(1, item[0]);
                    // Each saved slot holds an id and four attrs, which createVariant uses to
                    // rebuild the item from its base.
                    hero.equipSlots[i] = equip.createVariant(item[1], item[2], item[3], item[4]);
                }
            }

            for(int i = 0; i < hero.accessorySlots.length; i++) {
                if((item = ArrayIO.readIntArray(in)) != null) {
                    hero.accessorySlots[i] = (Equipment)Inventory.getItem(1, item[0]);
                }
            }

            hero.suitCounts=ArrayIO.readIntArray(in);
            // suitIndex is saved plus 10 and read back minus 10, so -1 goes through the stream as
            // 9.
            hero.suitIndex = (byte)(in.readByte() - 10);
        } catch(Exception exc) {
            exc.printStackTrace();
        }

    }

    /**
     * Writes the id, name, stats, buffs as a matrix, skill count and entries, counters, five
     * equipment entries, two accessory entries, suitCounts and suitIndex. Any exception is
     * printed.
     */
    public static final void writeTo(DataOutputStream dos, Role hero) {
        try {
            dos.writeShort(hero.id);
            dos.writeUTF(hero.name);
            ArrayIO.writeIntMatrix(dos, hero.stats);
            Role hero2 = hero;
            int[][] buffs;
            if(hero.buffs == null) {
                buffs = null;
            } else {
                int[][] buffs2 = new int[hero2.buffs.size()][];

                for(int i = 0; i < hero2.buffs.size(); i++) {
                    buffs2[i] = (int[])hero2.buffs.elementAt(i);
                }

                buffs = buffs2;
            }

            ArrayIO.writeIntMatrix(dos, buffs);
            if(hero.skills != null) {
                dos.writeShort(hero.skills.length);
                for(int i = 0; i < hero.skills.length; i++) {
                    dos.writeShort(hero.skills[i].id);
                    dos.writeInt(hero.skills[i].proficiency);
                }
            } else {
                // A count of 0 makes readFrom skip the skill list and leave the hero's skills
                // unchanged.
                dos.writeShort(0);
            }

            ArrayIO.writeIntArray(dos, hero.counters);

            Equipment item;
            for(int i = 0; i < hero.equipSlots.length; i++) {
                if((item = hero.equipSlots[i]) != null) {
                    ArrayIO.writeIntArray(dos, new int[]{item.id, item.attr1, item.attr2, item.attr3, item.attr4});
                } else {
                    // An empty slot is written as a null array, which readFrom reads back as null
                    // and skips.
                    ArrayIO.writeIntArray(dos, null);
                }
            }

            for(int i = 0; i < hero.accessorySlots.length; i++) {
                if((item = hero.accessorySlots[i]) != null) {
                    ArrayIO.writeIntArray(dos, new int[]{item.id});
                } else {
                    ArrayIO.writeIntArray(dos, null);
                }
            }

            ArrayIO.writeIntArray(dos,hero.suitCounts);
            dos.writeByte(hero.suitIndex + 10);
        } catch(Exception exc) {
            exc.printStackTrace();
        }

    }

    /**
     * Returns the internal array itself, so writes through it change this role's slots directly.
     */
    public final Equipment[] getEquipSlots() {
        return equipSlots;
    }

    public final Equipment[] getAccessorySlots() {
        return accessorySlots;
    }
}
