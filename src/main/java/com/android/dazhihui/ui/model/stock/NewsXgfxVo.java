/*
 * Plain holder for four string fields, gpmc, ldate, oipsdate and url, each with a getter and
 * setter and no checks or defaults, so every field stays null until it is set.
 */
package com.android.dazhihui.ui.model.stock;

public class NewsXgfxVo {
   private String gpmc;
   private String ldate;
   private String oipsdate;
   private String url;

   public String getGpmc() {
      return this.gpmc;
   }

   public String getLdate() {
      return this.ldate;
   }

   public String getOipsdate() {
      return this.oipsdate;
   }

   public String getUrl() {
      return this.url;
   }

   public void setGpmc(String gpmc) {
      this.gpmc = gpmc;
   }

   public void setLdate(String ldate) {
      this.ldate = ldate;
   }

   public void setOipsdate(String oipsdate) {
      this.oipsdate = oipsdate;
   }

   public void setUrl(String url) {
      this.url = url;
   }
}
