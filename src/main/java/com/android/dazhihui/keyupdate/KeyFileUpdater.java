package com.android.dazhihui.keyupdate;

import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class KeyFileUpdater implements ResponseListener {
	public enum TouchAction {
		ACTION_KIND_PUTONG_CODE_EDITTEXT,ACTION_KIND_PUTONG_PRICE_EDITTEXT,ACTION_KIND_PUTONG_COUNT_EDITTEXT
	}
	class FileEntry {
		String fileName;
		long fileSize;
		String md5;
	}

	private static KeyFileUpdater instance;
	private String bigVersion;
	private TradeRequest keyRequest;
	private TradeRequest timeRequest;
	private int touchKind;
	private String touchMessage;
	private String keyFileVersion;
	private TouchAction pendingAction;
	private TouchAction dismissedAction;
	private TouchAction contentChangedAction;
	private long lastTouchTime;

	private TradeRequest uploadRequest;
	private TradeRequest fileListRequest;
	private TradeRequest reportRequest;

	private int sendKind;
	private String sendMessage;
    private long lastSendTime;
    private List<FileEntry> keyFiles;
    
    
	private void loadKeyFiles(){
			String cachePath = DzhApplication.getInstance().getCacheDir().getPath() + File.separator;
			String cacheFilePath = cachePath + AppConfig.getDirectoryName() + "tempdata";
			
	        keyFiles=new ArrayList<FileEntry>();
	        String[] fileToUpload=AppContext.getInstance().getContext().getResources().getStringArray(R.array.key_file_name);
	        
	        try{
	        	ZipInputStream zin=new ZipInputStream(new FileInputStream(AppContext.getInstance().getContext().getPackageCodePath()));
	        	ZipEntry entry=null;
	        	do{
	        		entry=zin.getNextEntry();
		        	if(entry==null){
		        		break;
		        	}
		        	String entryName=entry.getName();
	        		if(entry.isDirectory()){
	        			continue;
	        		}
	        		for(int i=0;i<fileToUpload.length;i++){
	        			boolean match=entryName.equals(fileToUpload[i]);
	        			if(match){
	        				FileEntry e1=new FileEntry();
		        			String nameArr[]=entryName.split("\\/");
		        			e1.fileName=nameArr[nameArr.length-1];
	        				e1.fileSize=entry.getSize();
	        				
	        				File cf=new File(cacheFilePath+File.separator+entryName);
		    	        	int lastSlashPos=cf.getAbsolutePath().lastIndexOf('/');
		    	        	File temp = new File(cf.getAbsolutePath().substring(0, lastSlashPos));
		    	        	if(!temp.exists()){
		    	        		String erroString="文件夹不存在：mkdir "+temp.getAbsolutePath()+" result "+temp.mkdirs();
		    	        	}
		        			if(!cf.exists()){
		        				String erroString="文件不存在：create new file "+cf.getAbsolutePath();
		        				cf.createNewFile();
		        			}
		        			
		        			InputStream is = zin;
		        			OutputStream os = new FileOutputStream(cf);
		        			copyStream(is, os, false);
		        			
		        			e1.md5=md5OfFile(cf);
		        			keyFiles.add(e1);
		        			String md5EC = e1.fileName+"的md5 = "+e1.md5;
		        			cf.delete();
	        			}
	        		}
	        		if(keyFiles.size()==fileToUpload.length){
	        			zin.close();
	        			break;
	            	}
	        	}while(true);
	        	zin.close();
	        }catch(Exception e){
	        	String ss = "doZipException:"+e.toString();
	        }
	        if(keyFiles.size()==0){
	        	for(int i=0;i<fileToUpload.length;i++){
	    			FileEntry e1=new FileEntry();
	    			String nameArr[]=fileToUpload[i].split("\\/");
	    			e1.fileName=nameArr[nameArr.length-1];
	    			keyFiles.add(e1);
	        	}
	        }else if(keyFiles.size()<fileToUpload.length){
	        	String nameArr[];
	        	for(int i=0;i<fileToUpload.length;i++){
	        		for(int j=0;j<keyFiles.size();j++){
	        			if(fileToUpload[i].contains(keyFiles.get(j).fileName)){
	        				break;
	        			}
	        			if(j==keyFiles.size()-1){
	        				FileEntry e1=new FileEntry();
			    			nameArr=fileToUpload[i].split("\\/");
			    			e1.fileName=nameArr[nameArr.length-1];
			    			keyFiles.add(e1);
			    			break;
			    		}
	        		}
	        	}
	        }
		}
	
	public static KeyFileUpdater getInstance () {
		if (instance==null) {
    		synchronized (KeyFileUpdater.class) {
				if(instance==null){
					instance=new KeyFileUpdater();
				}
			}
		}
		return instance;
	}
	private int touchIntervalMs = 0 ;
	private int sendIntervalMs = 0 ;
	private void initVersion(){
		if(bigVersion==null){
			bigVersion=AppContext.getInstance().getContext().getResources().getString(R.string.key_file_big_version);
		}
		if(keyFileVersion==null){
			keyFileVersion=UserSession.versions[0];
		}
	}
	private void requestKeyVersion() {
		initVersion();
		
		TradePacket packet = TradeUtils.createPacket("40030");
		packet.setValue("7023", "5");
		packet.setValue( "7025", bigVersion );
		
		CryptoPacket[] pkts = { new CryptoPacket(packet.getBytes()) };
		keyRequest = new TradeRequest(pkts);
		keyRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(keyRequest);
	}
	
	private void requestTimeConfig() {
		TradePacket packet = TradeUtils.createPacket("40008");
		packet.setValue("7005", "");
		packet.setValue("7000", "1");
		packet.setValue("7001", TradeConstants.appId);
		packet.setValue("7002", TradeConstants.appVersion);
		packet.setValue("7023", "5");
		
		CryptoPacket[] pkts = { new CryptoPacket(packet.getBytes()) };
		timeRequest = new TradeRequest(pkts);
		timeRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(timeRequest);
	}
	
	private void uploadKeyFiles(){
		if(keyFiles==null){
			loadKeyFiles();
		}
		
		initVersion();
		
		AppContext.getInstance().getContext().getPackageCodePath();
		TradePacket packet = TradeUtils.createPacket("40026");
		packet.setRowCount(keyFiles.size());
		for(int i = 0;i<keyFiles.size();i++){
			String fileName = keyFiles.get(i).fileName;
			packet.beginRow(i);
			packet.setRowValue("7032", "1");
			packet.setRowValue("7023", "5");
			packet.setRowValue("7025", bigVersion);
			packet.setRowValue("7008", keyFileVersion);
			packet.setRowValue("7018", keyFiles.get(i).fileName);
			packet.setRowValue("7020", ""+keyFiles.get(i).fileSize);
			packet.setRowValue("7021", Functions.encodeMd5(keyFiles.get(i).md5));
			packet.setRowValue("7039", "1");
			packet.setRowValue("1203", TradeUtils.getTerminalInfo());
			packet.setRowValue("1016", TradeConstants.channelId);
			packet.setRowValue("1552", TradeUtils.tradeType==0?"0":"1");
			packet.endRow(i);
		}
		packet.finishRows(keyFiles.size());
		CryptoPacket[] pkts = { new CryptoPacket(packet.getTableBytes())};
		fileListRequest = new TradeRequest(pkts);
		fileListRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(fileListRequest);
	}
	public void setPendingAction(TouchAction action){
		this.pendingAction=action;
	}
	@Override
	public void handleResponse(NetRequest req, NetResponse resp) {
		CryptoPacket cp = ((TradeResponse2) resp).getTradePack();
		if (CryptoPacket.checkConnected(cp, AppContext.getInstance().getContext())){
			String str = DataBuffer.decodeString(cp.getPayload());
			TradePacket packet = TradePacket.parse(cp.getPayload());
			String res = packet.toString();
			
			if(req==timeRequest){
				if(packet.isSuccess()&&packet.getRowCount()>0){
					int n = packet.getRowCount();
					for(int i = 0;i<n;i++){
						if("app_touch_time".equals(packet.getValue(i, "7015"))){
							String str1 = packet.getValueOrDefault(i, "7016", "");
							String split[]= str1.split("\\|");
							try{
								touchIntervalMs=Functions.parseNumber(split[0],"1000").intValue();
								touchMessage=split[1];
							}catch(Exception e){}
							touchKind = packet.getInt(i, "7046");
						}else if("app_send_time".equals(packet.getValue(i, "7015"))){
							String str1 = packet.getValueOrDefault(i, "7016", "");
							String split[]= str1.split("\\|");
							try{
								sendIntervalMs=Functions.parseNumber(split[0],"1000").intValue();
								sendMessage=split[1];
							}catch(Exception e){}
							sendKind = packet.getInt(i, "7046");
						}
					}
					new Thread(){
						@Override
						public void run() {
							uploadKeyFiles();
						};
					}.start();
				}
			}else if(req==keyRequest){
				if(packet.isSuccess()&&packet.getRowCount()>0){
					final String md5=packet.getValue(0,"7050");
					if(!TextUtils.isEmpty(md5)){
						new Thread(){
							@Override
							public void run() {
								uploadFileMd5(md5);
							};
						}.start();
					}
				}
			}
		}
	}
	@Override
	public void handleTimeout(NetRequest request) {
	}

	@Override
	public void netException(NetRequest request, Exception e) {
		
	}
	
	public void onFocusDismissed(TouchAction action){
		String info = "editTextFocusDismissed:"+String.valueOf(action);
		if(sendKind!=2&&sendKind!=3) return;
		if(touchIntervalMs==0){
			return;
		}
		if(lastTouchTime==0){
			dismissedAction=action;
			if(action==contentChangedAction&&action!=null){
				lastTouchTime=System.currentTimeMillis();
			}
			return;
		}
		
		dismissedAction=action;
		if(action==contentChangedAction&&action!=null){
			info = action.toString();
			long touchInterval=System.currentTimeMillis()-lastTouchTime;
			lastTouchTime=System.currentTimeMillis();
			contentChangedAction=null;
			if(touchInterval<touchIntervalMs){
				if( touchKind==2 ){
					reportEvent(false,"app_touch_time");
					if(!TextUtils.isEmpty(touchMessage)){
						showPrompt(touchMessage,false);
					}
				}else{
					reportEvent(true,"app_touch_time");
					showPrompt( touchMessage ,true);
				}
			}
		}
	}
	public void onPendingFocusDismissed(){
		this.onFocusDismissed(pendingAction);
	}
	public void onContentChanged(TouchAction action) {
		this.contentChangedAction=action;
		String info = "editTextContentChanged:"+action.toString();
	}

	public void refreshTimeConfig() {
		requestTimeConfig();
		
	}

	
	private void showPrompt( final String message, boolean allowContinue) {
		ConfirmDialog cd = new ConfirmDialog();
		cd.setTitle("提示信息");
		cd.setContentText(message);
		cd.setConfirmButton( "确定" , allowContinue? new ConfirmDialog.ConfirmListener(){

			@Override
			public void onListener() {
				TradeUtils.loggedIn = false;
				TradeUtils.logout();
				TradeManager.getInstance().clear();
				TradeUtils.startLogin( AppContext.getInstance().getContext() ) ;
			}} : null);
		cd.setCancelable(false);
		cd.showIn(AppContext.getInstance().getCurrentActivity());
	}
	
	  private   void   copyStream( InputStream  input , OutputStream output, boolean closeInput)   throws   IOException   {  
	        
	      byte [] buffer =   new   byte [ 2048 ];    
	      int   size;  
	        
	        while (( size =input.read(buffer))!=-1)
	          output.write(buffer, 0 , size);  
	        
	        if (closeInput)  
	          input.close();  
	        
	        output.close();  
	               
	    }  
      
      private   String md5OfFile(File file){
           
          if   (!file.isFile())   return   "" ;  
          MessageDigest  digest  =   null ;  
          FileInputStream in=null;  
          byte  buffer[]  =   new   byte [ 1024 ];  
          int  len;  
          try   {  
                digest  =  MessageDigest.getInstance( "MD5" );  
                in  =  new  FileInputStream(file);  
                while (( len  =  in.read(buffer,  0 ,  1024 ))  !=  - 1 )   {  
                      digest.update(buffer,  0 ,  len);  
                }  
                in.close();  
            }     catch   (Exception e)   {  
                e.printStackTrace();  
                return   null ;  
            }  
          BigInteger bigInt  =   new   BigInteger( 1 ,digest.digest());  
            return  String.format( "%032x" ,bigInt);  
    }

	public boolean checkSendInterval() {
		if(sendKind!=2&&sendKind!=3) return true;
		if(sendIntervalMs==0){
			return true;
		}
		if(lastSendTime==0){
        	lastSendTime=System.currentTimeMillis();
        	return true;
        }
        long sendInterval=System.currentTimeMillis()-lastSendTime;
        lastSendTime=System.currentTimeMillis();
        if(sendInterval<sendIntervalMs){
        	if( sendKind==2){
        		reportEvent(false,"app_send_time");
        		if(!TextUtils.isEmpty(sendMessage)){
        			showPrompt( sendMessage ,false);
        		}
        		return true;
        	}else{
        		reportEvent(true,"app_send_time");
				showPrompt(sendMessage ,true);
        		return false;
        	}
        	
        }
		return true;
	}
	
	public void onResponseData(final String str){
		String info = "response_data:"+str;
		if(str.contains("\u00016290=1")){
			new Thread(new Runnable() {
				@Override
				public void run() {
					requestKeyVersion();
				}
			}).start();
		}
	}
	private void reportEvent(boolean intercepted,String eventType){
		TradePacket packet = TradeUtils.createPacket("40002");
		packet.setValue("7005", "");
		packet.setValue("7000", "1");
		packet.setValue("7001", TradeConstants.appId);
		packet.setValue("7002", TradeConstants.appVersion);
		packet.setValue("7006", "100");
		packet.setValue("7008", TradeUtils.getAccount());
		packet.setValue("7011", "3");
		packet.setValue("7012", intercepted?"1":"0");
		packet.setValue("7015",eventType);
		
		CryptoPacket[] pkts = { new CryptoPacket(packet.getBytes()) };
		reportRequest = new TradeRequest(pkts);
		reportRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(reportRequest);
	}
	private void uploadFileMd5(String fileName) {
		
		if(keyFiles==null){
			loadKeyFiles();
		}
		
		initVersion();
		
		String md5 = "" ;
		for(FileEntry e1 : keyFiles){
			if(e1.fileName.equals(fileName)){
				md5= e1.md5;
				break;
			}
		}
		
		TradePacket packet = TradeUtils.createPacket("40032");
		packet.setValue("7023", "5");
		packet.setValue("7025", bigVersion);
		packet.setValue("7008", keyFileVersion);
		packet.setValue("7049", md5);
		
		CryptoPacket[] pkts = { new CryptoPacket(packet.getBytes()) };
		uploadRequest = new TradeRequest(pkts);
		uploadRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(uploadRequest);
	}
}
