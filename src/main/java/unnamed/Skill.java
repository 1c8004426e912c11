/*
 * Skill is a menu item that holds one skill's combat numbers and turns them into text and damage.
 * Catalogue records come from Inventory.findRecord by id. withLevel copies a record with a given
 * proficiency and a rebuilt description, nextSkill uses it for the follow-up skill, and describe
 * adds the catalogue text to a summary.
 */
package unnamed;

public final class Skill
        extends MenuItem {
    public int level2;
    public int spiritCost;
    public int baseEffect;
    public int proficiency;
    int proficiencyNeeded;
    public int power;
    public int nextSkillId;
    public int cooldown;
    public int range = 0;
    public int element = 0;
    public int[][] table;

    /**
     * Codes other than 1, 2 and 3 return the same text as code 4.
     */
    private static String elementName(int n) {
        switch (n) {
            case 1: {
                return "元素：自然系。";
            }
            case 2: {
                return "元素：水系。";
            }
            case 3: {
                return "元素：火系。";
            }
            case 4: {
                return "元素：无。";
            }
        }
        return "元素：无。";
    }

    /**
     * Codes outside 0 to 2 give an empty string, and levelName does the same outside 1 to 3.
     */
    private static String rangeName(int n) {
        switch (n) {
            case 0: {
                return "单体。";
            }
            case 1: {
                return "双体。";
            }
            case 2: {
                return "全体。";
            }
        }
        return "";
    }

    public static String levelName(int n) {
        switch (n) {
            case 1: {
                return "初级";
            }
            case 2: {
                return "中级";
            }
            case 3: {
                return "高级";
            }
        }
        return "";
    }

    public final String describe(Role role) {
        int type;
        int level;
        StringBuffer sb = new StringBuffer();
        // The proficiency line appears only when the role's level for this skill is 1 or 2.
        if ((level = role.getSkillLevel(this.id)) > 0 && level < 3) {
            sb.append("\u719f\u7ec3\u5ea6:" + this.proficiency + "/" + this.proficiencyNeeded + "\n");
        }
        // The type text comes from the level field: 1, 2 or 3 each pick a text, and any other
        // value gives an empty one.
        sb.append("\u7c7b\u578b:".concat(String.valueOf((type = this.level) == 1 ? "\u653b\u51fb\u578b\u6280\u80fd\u3002" : type == 2 ? "\u8f85\u52a9\u578b\u6280\u80fd\u3002" : type == 3 ? "\u653b\u51fb\u8f85\u52a9\u578b\u6280\u80fd\u3002" : "") + "\n"));
        sb.append("范围:" + Skill.rangeName(this.range) + "\n");
        sb.append("技能" + Skill.elementName(this.element) + "\n");
        sb.append("消耗灵力:" + this.spiritCost + "\n");
        if (this.baseEffect > 0) {
            sb.append("基本效果值:" + this.baseEffect + "\n");
        }
        // The catalogue record for this id must be a Skill, or the cast throws ClassCastException.
        sb.append(((Skill) Inventory.findRecord(this.id)).description);
        return sb.toString();
    }

    public final int getPower() {
        if (this.level2 <= 0) {
            return 0;
        }
        return this.power;
    }

    public final int calcDamage(Role role) {
        // Integer arithmetic: aptitude 10 and spirit 20 give 40. With baseEffect 50 and level2 2
        // that becomes 4000, 4000/1500 truncates to 2, and the result is 52.
        int attributeSum = role.getAptitude() * 2 + role.getSpirit();
        int baseDamage = attributeSum * this.baseEffect * this.level2;
        return baseDamage / 1500 + this.baseEffect;
    }

    public final Skill nextSkill() {
        // Returns null when nextSkillId is 0 or proficiency has not reached proficiencyNeeded;
        // otherwise the next record is copied with proficiency reset to 0.
        if (this.nextSkillId == 0 || this.proficiency < this.proficiencyNeeded) {
            return null;
        }
        return ((Skill) Inventory.findRecord(this.nextSkillId)).withLevel(0);
    }

    public final Skill withLevel(int n) {
        StringBuffer sb;
        Skill skill = new Skill();
        skill.id = this.id;
        skill.name = this.name;
        skill.level = this.level;
        sb = new StringBuffer();
        // The header takes its grade name from level2. The copy's description keeps this header,
        // so calling withLevel on a copy adds a second header.
        sb.append(this.name + "(" + Skill.levelName(this.level2) + ")" + "\uff1a\n");
        sb.append("范围:" + Skill.rangeName(this.range) + "\n");
        sb.append("技能" + Skill.elementName(this.element) + "\n");
        sb.append("消耗灵力:" + this.spiritCost + "\n");
        if (this.baseEffect > 0) {
            sb.append("基本效果值:" + this.baseEffect + "\n");
        }
        sb.append(this.description);
        skill.description = sb.toString();
        skill.element = this.element;
        skill.kind = this.kind;
        skill.color = this.color;
        // The table array is shared with the source, not duplicated.
        skill.table = this.table;
        skill.level2 = this.level2;
        skill.spiritCost = this.spiritCost;
        skill.baseEffect = this.baseEffect;
        skill.proficiency = n;
        skill.proficiencyNeeded = this.proficiencyNeeded;
        skill.power = this.power;
        skill.nextSkillId = this.nextSkillId;
        skill.cooldown = this.cooldown;
        skill.range = this.range;
        return skill;
    }
}
