/*
 * Mutable holder for one node record: a name and five int fields (chidNodCount, reqId, showMethod,
 * startChar, type), each with a plain getter and setter. There is no validation, so the ints read
 * 0 and the name reads null until set.
 */
package com.android.dazhihui.ui.model.stock;

public class NodeVo {
   private int chidNodCount;
   private String name;
   private int reqId;
   private int showMethod;
   private int startChar;
   private int type;

   public int getChidNodCount() {
      return this.chidNodCount;
   }

   public String getName() {
      return this.name;
   }

   public int getReqId() {
      return this.reqId;
   }

   public int getShowMethod() {
      return this.showMethod;
   }

   public int getStartChar() {
      return this.startChar;
   }

   public int getType() {
      return this.type;
   }

   public void setChidNodCount(int chidNodCount) {
      this.chidNodCount = chidNodCount;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setReqId(int reqId) {
      this.reqId = reqId;
   }

   public void setShowMethod(int showMethod) {
      this.showMethod = showMethod;
   }

   public void setStartChar(int startChar) {
      this.startChar = startChar;
   }

   public void setType(int type) {
      this.type = type;
   }
}
