/*
 * Records one skill cast by a character, with the skill's MapChunk looked up by template index and
 * whether the caster stands on ground. When the caster is the local player, it also sends the cast
 * to the server. A Char target goes in packet 20, and any other target, or none, goes in packet
 * 61.
 */
package unnamed;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;

public class SkillCastTask {
   public int castId;
   public boolean done;
   public SkillInstance skill;
   public Char caster;
   public Entity target;
   public int onGround;
   public MapChunk tileMap;

   public SkillCastTask(SkillInstance skill, int value, Char caster, Entity target) {
      this.castId = -1;
      this.skill = skill;
      this.tileMap = (MapChunk)DataCenter.gI().tileMapById.get(skill.templateIndex);
      this.caster = caster;
      this.target = target;
      // onGround is 1 when findGroundBelow finds something, otherwise 0.
      if(caster.findGroundBelow() != null) {
         this.onGround = 1;
      } else {
         this.onGround = 0;
      }

      try {
         // Only the local player's own casts are sent to the server
         if(caster.equals(Char.gI())) {
            Char self = caster;
            Entity receiver = target;

            try {
               if(!self.isMe()) {
                  return;
               }

               self.updateSessionMove();
               // A Char target's id is written with writeChar, and the constructor returns after
               // sending.
               if(receiver != null && receiver instanceof Char) {
                  Packet charPacket;
                  (charPacket = new Packet((byte)20)).writeShort(skill.templateIndex);
                  charPacket.writeChar(receiver.idEntity);
                  charPacket.send();
                  return;
               }

               Packet packet;
               (packet = new Packet((byte)61)).writeShort(skill.templateIndex);
               // Without a target, packet 61 carries only the skill index.
               if(receiver != null) {
                  packet.writeShort(receiver.idEntity);
               }

               packet.send();
            } catch (Exception e) {
               Utlis.println(e);
            }

         }
      } catch (Exception e) {
      }
   }
}
