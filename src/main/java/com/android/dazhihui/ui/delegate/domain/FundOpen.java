/*
 * Holds a header with an error number and a vs string, and a data part with a list of Content
 * entries, each made of a flag_id and an info string. All three nested classes are inner rather
 * than static, so creating one directly needs an enclosing FundOpen instance.
 */
package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

/**
 * 基金开户创建对象
 */
public class FundOpen {
    private Data data;
    private Header header;

 public Data getData() {
  return data;
 }

 public void setData(Data data) {
  this.data = data;
 }

 public Header getHeader() {
  return header;
 }

 public void setHeader(Header header) {
  this.header = header;
 }

 public class Data{
         private List<Content> JJKH;

     public List<Content> getJJKH() {
         return JJKH;
     }

     public void setJJKH(List<Content> JJKH) {
         this.JJKH = JJKH;
     }
 }

 public class Header{
     /**
      * Because this is an int, it reads 0 until it is set and is never null.
      */
     private int error;
    private String vs;

     public int getError() {
         return error;
     }

     public void setError(int error) {
         this.error = error;
     }

     public String getVs() {
         return vs;
     }

     public void setVs(String vs) {
         this.vs = vs;
     }
 }

 public class Content{
  private String flag_id;
  private String info;

     public String getFlag_id() {
         return flag_id;
     }

     public void setFlag_id(String flag_id) {
         this.flag_id = flag_id;
     }

     public String getInfo() {
         return info;
     }

     public void setInfo(String info) {
         this.info = info;
     }
 }
}
