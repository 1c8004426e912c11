/*
 * Keeps a party: Context members with the leader at index 0, a Vector of Role avatars, a cached
 * list of member ids, and a formation of at most three ids. addMember updates members, avatars,
 * formation and the cached ids together. removeMember updates members, formation and the cached
 * ids, but leaves avatars alone. release drops the Context objects but keeps the ids and avatars,
 * so restoreMembers can rebuild them later. save and load write and read that state in one fixed
 * field order, and the formation places the leader in the middle slot once it holds three ids.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Party {

    /**
     * The leader sits at index 0. The array is null before the first member is added and after
     * release.
     */
    private Context[] members;

    private int leaderId;

    /**
     * Role objects are found by matching role id to member id. They outlive the Context objects,
     * so restoreMembers can pair them again.
     */
    private Vector avatars;

    /**
     * Holds up to three member ids. The value -1 marks a hole only while removeFromFormation runs.
     */
    private int[] formation;

    /**
     * Member ids in members order, rebuilt after each add, remove and release. save writes this
     * list, and restoreMembers reads it.
     */
    private int[] memberIds;

    // create party leader
    public final void createLeader(MapScene scene) {
        // The Context and the role both use id 10, because getAvatar pairs a role with a member
        // only when the ids are equal.
        Context ctx = new Context(scene, 10);
        ctx.init();
        ctx.role = Role.createById(10);
        this.addMember(ctx);
    }

    public final Context getLeader() {
        if (this.members != null) {
            return this.members[0];
        }
        return null;
    }

    public final void addMember(Context member) {
        // The first member becomes leader. avatars may still hold roles kept by release, so
        // addAvatar is used to skip a role that is already there.
        if (this.members == null) {
            this.members = new Context[1];
            this.leaderId = member.getId();
            this.members[0] = member;
            if (this.avatars == null) {
                this.avatars = new Vector(1, 1);
                this.avatars.addElement(member.role);
            } else {
                this.addAvatar(member.role);
            }
            addToFormation(this.leaderId);
        } else {
            // An id already present is ignored. Otherwise the array grows by one and the newcomer
            // goes last.
            int pos = indexOfMember(member);
            if (pos < 0) {
                Context[] tmp = this.members;
                this.members = new Context[this.members.length + 1];
                System.arraycopy(tmp, 0, this.members, 0, tmp.length);
                this.members[this.members.length - 1] = member;
                this.addAvatar(member.role);
                addToFormation(member.getId());
            }
        }
        this.memberIds = collectMemberIds();
    }

    private void addAvatar(Role avatar) {
        int pos = this.avatars.indexOf(avatar);
        if (pos == -1) {
            this.avatars.addElement(avatar);
            return;
        }
        this.avatars.elementAt(pos);
    }

    /**
     * Returns the last index whose id matches, or -1. It must be called only while members is
     * non-null.
     */
    private final int indexOfMember(Context member) {
        int avatarPos = -1;
        for (int i = 0; i < this.members.length; i++) {
            if (this.members[i].getId() == member.getId()) {
                avatarPos = i;
            }
        }
        return avatarPos;
    }

    private final int indexOfFormation(int memberId) {
        int avatarPos = -1;
        for (int i = 0; i < this.formation.length; i++) {
            if (this.formation[i] == memberId) {
                avatarPos = i;
            }
        }
        return avatarPos;
    }

    public final Role getAvatar(int memberId) {
        if (this.avatars == null) {
            return null;
        }
        for (int i = 0; i < this.avatars.size(); i++) {
            Role tmp = (Role) this.avatars.elementAt(i);
            if (tmp.id == memberId) {
                return tmp;
            }
        }
        return null;
    }

    public final int getMemberCount() {
        return this.members.length;
    }

    /**
     * Nulls the removed slot. One pass then swaps the leader to index 0 and moves the hole right,
     * so the final copy drops the last slot. Example: [A,B,C] minus B gives [A,C,null], which
     * becomes [A,C]. Removing the leader from [L,B,C] gives [B,C], and B becomes leader.
     */
    public final void removeMember(int memberId) {
        if (this.members == null) {
            return;
        }
        int memberPos = -1;
        for (int i = 0; i < this.members.length; i++) {
            if (this.members[i].getId() == memberId) {
                memberPos = i;
            }
        }
        if (memberPos < 0) {
            return;
        }
        // The formation is updated while members still holds the old layout.
        removeFromFormation(memberId);
        if (this.members.length == 1) {
            this.members = null;
            return;
        }
        this.members[memberPos] = null;
        for (int i = 0; i < this.members.length; i++) {
            if (this.members[i] != null
                    && this.leaderId == this.members[i].getId() && i != 0) {
                Context tmp = this.members[0];
                this.members[0] = this.members[i];
                this.members[i] = tmp;
            }
            if (this.members[i] == null && i != this.members.length - 1) {
                this.members[i] = this.members[i + 1];
                this.members[i + 1] = null;
            }
        }
        this.leaderId = this.members[0].getId();
        Context[] tmp = this.members;
        this.members = new Context[this.members.length - 1];
        System.arraycopy(tmp, 0, this.members, 0, tmp.length - 1);
        this.memberIds = collectMemberIds();
    }

    public final int[] getMemberIds() {
        return this.memberIds;
    }

    public final int getLeaderId() {
        return this.leaderId;
    }

    /**
     * Refreshes memberIds and puts each member's role into avatars, then drops the Contexts. It
     * needs members to be non-null.
     */
    public final void release() {
        this.memberIds = collectMemberIds();
        for (int i = 0; i < this.members.length; i++) {
            this.addAvatar(this.members[i].role);
        }
        this.members = null;
    }

    /**
     * Needs memberIds from release or load. It builds a new Context per id and pairs it with the
     * matching avatar, or null if there is none. Only the Context at index 0 gets init.
     */
    public final void restoreMembers(MapScene scene) {
        this.members = new Context[this.memberIds.length];
        for (int i = 0; i < this.memberIds.length; i++) {
            Context member = new Context(scene, this.memberIds[i]);
            member.role = getAvatar(this.memberIds[i]);
            this.members[i] = member;
        }
        this.members[0].init();
    }

    /**
     * Does nothing once three ids are held or the id is already there. Otherwise the array is
     * grown by one and the id goes in the last slot.
     */
    public final void addToFormation(int memberId) {
        if (this.formation != null && this.formation.length == 3) {
            return;
        }
        if (this.formation == null) {
            this.formation = new int[1];
            this.formation[0] = memberId;
        } else {
            int pos = indexOfFormation(memberId);
            if (pos < 0) {
                this.formation = MathUtil.growArray(this.formation, 1);
                this.formation[this.formation.length - 1] = memberId;
            }
        }
        compactFormation();
    }

    public final void clearAll() {
        this.members = null;
        if (this.avatars != null) {
            this.avatars.removeAllElements();
        }
        this.avatars = null;
        this.formation = null;
    }

    public final int[] getFormation() {
        return this.formation;
    }

    /**
     * One pass moves each -1 one slot right, so [5,-1,7] becomes [5,7,-1]. With three slots, the
     * leader id is swapped into index 1: leader 10 in [10,5,7] gives [5,10,7].
     */
    private final void compactFormation() {
        for (int i = 0; i < this.formation.length; i++) {
            if (this.formation[i] == -1 && i != this.formation.length - 1) {
                this.formation[i] = this.formation[i + 1];
                this.formation[i + 1] = -1;
            }
        }
        if (this.formation.length < 3) {
            return;
        }
        for (int i = 0; i < this.formation.length; i++) {
            if (this.formation[i] == this.leaderId) {
                int tmp = this.formation[i];
                this.formation[i] = this.formation[1];
                this.formation[1] = tmp;
                break;
            }
        }
    }

    /**
     * A one-slot formation is cleared whatever id is passed. Otherwise the id's slot becomes -1
     * and compactFormation pushes it to the end, then growArray is called with -1.
     */
    public final void removeFromFormation(int memberId) {
        if (this.formation.length == 1) {
            this.formation = null;
            return;
        }
        int pos = indexOfFormation(memberId);
        if (pos < 0) {
            return;
        }
        this.formation[pos] = -1;
        compactFormation();
        this.formation = MathUtil.growArray(this.formation, -1);
    }

    private final int[] collectMemberIds() {
        int[] result = new int[this.members.length];
        for (int i = 0; i < this.members.length; i++) {
            result[i] = this.members[i].getId();
        }
        return result;
    }

    /**
     * Field order is the avatar count as a byte, each Role, memberIds, formation, leader x and y
     * as shorts, the direction byte, then leaderId. load reads the count with signed readByte, so
     * the count round-trips only up to 127.
     */
    public static final void save(DataOutputStream os, Party party) {
        try {
            os.writeByte(party.avatars.size());
            for (int i = 0; i < party.avatars.size(); i++) {
                Role.writeTo(os, (Role) party.avatars.elementAt(i));
            }
            ArrayIO.writeIntArray(os, party.memberIds);
            ArrayIO.writeIntArray(os, party.formation);
            os.writeShort(party.getLeader().getPosX());
            os.writeShort(party.getLeader().getPosY());
            os.writeByte(party.getLeader().direction);
            os.writeInt(party.leaderId);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Follows save's order. Members are restored from the ids before the formation is read. The
     * leader's position and direction go to static MapScene fields, not to the Context.
     */
    public static final void load(MapScene scene, DataInputStream is,
            Party party) {
        try {
            int avatarsCount = (int) is.readByte();
            party.avatars = new Vector();
            for (int i = 0; i < avatarsCount; i++) {
                Role tmp = new Role();
                Role.readFrom(is, tmp);
                party.avatars.addElement(tmp);
            }
            party.memberIds = ArrayIO.readIntArray(is);
            party.restoreMembers(scene);
            party.formation = null;
            party.formation = ArrayIO.readIntArray(is);
            MapScene.restoredX = is.readShort();
            MapScene.restoredY = is.readShort();
            MapScene.restoredDirection = is.readByte();
            party.leaderId = is.readInt();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

}
