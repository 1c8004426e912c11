/*
 * Implements the script-callable built-in functions, whose index in names is the offset that
 * execute dispatches on. Each call pops its arguments from the script argument vector in a fixed
 * order and appends a result text to the shared messages vector. Item and coin calls change the
 * inventory taken from the fight manager's game at construction. The experience and average-level
 * calls read the fighters of side 1 from the fight manager.
 */
package unnamed;

import java.util.Vector;

/**
 * 脚本控制器
 */
public final class CommandHandler extends Action
{
    /**
     * Shared message list owned by the caller; each handled call appends its result text here.
     */
    private Vector messages;
    private Inventory inventory;
    private FightManager fightManager;
    
    CommandHandler(FightManager fightManager, Vector messages)
    {
        //添加新函数时应修改此数组
        names = new String[]{
            /*0*/"getEquiID",
            /*1*/"addGoods",
            /*2*/"addJB",
            /*3*/"addExp",
            /*4*/"getGrade",
        };
        this.messages = messages;
        inventory = fightManager.game.game.getInventory();
        this.fightManager = fightManager;
    }
    
    /**
     * Returns null for functions that yield no value and for any unknown offset.
     */
    public final Result execute(Vector args, int offset)
    {
        Result retval = null;
        switch (offset)
        {
            default: break;
            case 0:
            {
                //随机获取装备
                //返回：IntValue随机到的装备的id
                final int type = ((IntValue)ScriptEngine.popArg(args)).getValue();
                final int subtype = ((IntValue)ScriptEngine.popArg(args)).getValue();
                final Vector v = new Vector(5, 1);
                for (int i = 0; i < Inventory.equipments.length; i++)
                {
                    if ((Inventory.equipments[i].type == type) && (Inventory.equipments[i].total == subtype))
                    {
                        v.addElement(Inventory.equipments[i]);
                    }
                }
                // Stays 0 when no equipment matches both values.
                int id = 0;
                if (v.size() > 0)
                {
                    final Equipment equip = (Equipment)v.elementAt(MathUtil.randomInt(v.size()));
                    id = equip.id;
                }
                retval = new IntValue(id);
            }
            break;
            case 1:
            {
                //获取道具
                final int id = ((IntValue)ScriptEngine.popArg(args)).getValue();
                final int type = ((IntValue)ScriptEngine.popArg(args)).getValue();
                final int count = ((IntValue)ScriptEngine.popArg(args)).getValue();
                if (type == 1)
                {
                    //创建装备
                    final Task data = Inventory.getItem(type, id);
                    final int inhr = ((IntValue)ScriptEngine.popArg(args)).getValue();
                    inventory.addEquipment(id, data.total, 0, count, inhr, 0);
                    // Looks up the equipment just added with the same arguments so its name can be
                    // shown in the message.
                    final Equipment equip = inventory.findEquipment(data.total, id, 0, count, inhr, 0);
                    messages.addElement("获得" + equip.name);
                }
                else
                {
                    inventory.addItemOfType(id, type, count);
                    messages.addElement("获得" + Inventory.getItem(type, id).name + "X" + count);
                }
            }
            break;
            case 2:
            {
                //获取游戏币
                final int jbcount = ((IntValue)ScriptEngine.popArg(args)).getValue();
                messages.addElement("获得" + jbcount + "金币");
                inventory.addPoints(jbcount);
            }
            break;
            case 3:
            {
                //给队伍分配经验
                retval = distributeExperience(args);
            }
            break;
            case 4:
            {
                //返回平均等级
                retval = averageLevel();
            }
            break;
        }
        return retval;
    }
    
    /**
     * Integer mean of side 1's levels, e.g. levels 10, 11 and 13 sum to 34, and 34 / 3 gives 11.
     */
    private final IntValue averageLevel()
    {
        int retval = 0;
        final Fighter[] thisTeam = fightManager.getSideFighters(1);
        // A null team gives 0.
        if (thisTeam == null) return new IntValue(retval);
        for (int i = 0; i < thisTeam.length; i++)
        {
            retval += thisTeam[i].stats.getLevel();
        }
        retval /= thisTeam.length;
        return new IntValue(retval);
    }
    /**
     * Splits the experience evenly with integer division, e.g. 100 among 3 fighters gives each 33.
     * Always returns null.
     */
    private final Result distributeExperience(Vector args)
    {
        final int experience = ((IntValue)ScriptEngine.popArg(args)).getValue();
        final Fighter[] thisTeam = fightManager.getSideFighters(1);
        if (thisTeam.length < 2)
        {
            messages.addElement("获得"+experience/thisTeam.length+"经验");
        }
        else
        {
            messages.addElement("每人获得"+experience/thisTeam.length+"经验");
        }
        for (int i = 0; i < thisTeam.length; i++)
        {
            // Only adds a hint; the experience is still given below.
            if (thisTeam[i].stats.getLevel() >= Game.levelCap &&
                    Game.levelCap != 70) messages.addElement("提示："+thisTeam[i].stats.name+"已经到达等级极限。");
            if (thisTeam[i].stats.addExp(experience / thisTeam.length))
            {
                messages.addElement(thisTeam[i].stats.name+"升到了"+(thisTeam[i].stats.getLevel())+"级");
            }
        }
        return null;
    }
}
