/*
 * Builds request packets of type 3404 and parses their replies into a list of quote items. A
 * caller gets a WrapBuilder from getWrapBuilder or from one of the two preset helpers, sets its
 * fields and calls build. The reply bytes go to parse, which reads a header and then one Item per
 * row. The header's property bitmask is passed to every Item and decides which optional blocks are
 * read for each row. Item, TopStock and ItemStock each derive a display change string zf from a
 * latest price and a previous close as they are constructed.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.ArrayList;
import java.util.List;

public class Stock3404Vo {
	
	static final String TAG ="Stock3404Vo" ;

	/**
	 * Collects request fields through chained setters; numeric fields that are never set are
	 * written as zero.
	 */
	public static final class WrapBuilder{
		long property;
		int type;
		String code;
		int start;
		int count;
		byte sort;
		byte order;
		
		private WrapBuilder() {}
		
		/**
		 * Writes fields in a fixed order: type, property, start, count, sort, order, then the code
		 * string only for the three types in the switch. For example setType(Type.ALL) sends no
		 * code even if setCode was called, while Type.STOCK_COMPONENT appends it.
		 */
		public PacketWriter build(){
			PacketWriter w = new PacketWriter(3404);
			w.writeInt(type);		
			w.writeLong(property);			
			w.writeInt(start);
			w.writeInt(count);
			w.writeByte(sort);
			w.writeByte(order);
			switch(type)
			{
				case Stock3404Vo.Type.STOCK_COMPONENT:
				case Stock3404Vo.Type.PLATE_COMPONENT :
				case Stock3404Vo.Type.PLATE_REKATED_PLATE:
					w.writeString(code);
					break;
			}
			return w;
		}

		public WrapBuilder setCode(String code) {
			this.code = code;
			return this;
		}

		public WrapBuilder setCount(int count) {
			this.count = count;
			return this;
		}

		public WrapBuilder setOrder(byte order) {
			this.order = order;
			return this;
		}

		public WrapBuilder setProperty(long property) {
			this.property = property;
			return this;
		}

		public WrapBuilder setSort(byte sort) {
			this.sort = sort;
			return this;
		}

		public WrapBuilder setStart(int start) {
			this.start = start;
			return this;
		}

		public WrapBuilder setType(int type) {
			this.type = type;
			return this;
		}
		
		
	}

	/**
	 * One stock read from the reply as code, name, decimal, price and close, in that order; Item
	 * uses it for its per-period stock fields.
	 */
	public static class TopStock{
		public String code;
		public String name;
		public int price;// 最新价
		public int close;// 昨收
		public byte decimal;
		public String zf;
		
		TopStock(PacketReader reader){
			code = reader.readString();
			name = reader.readString();
			decimal = (byte)reader.readByte();
			price = reader.readInt();
			close = reader.readInt();
			// Signs the change and adds %: if formatChange gives "1.23" the result is "+1.23%",
			// "-0.50" becomes "-0.50%", "0.00" becomes "0.00%", and "--" is kept as is.
			zf = NumberFormatter.formatChange(price, close);
			if (!zf.equals("--")) {
				if (zf.contains("-") || zf.equals("0.00")) {
					zf = zf + "%";
				} else if (!zf.equals("-")) {
					zf = "+" + zf + "%";
				}
			}
		}
	}
	
	/**
	 * One row of the reply; only the fields whose property bits were set hold data, and the rest
	 * stay at zero, null or empty lists.
	 */
	public static class Item{
		public String code;
		public String name;
		public int price;// 最新价
		public int close;// 昨收
		public int open;// 开盘价
		public int max;// 最高价
		public int min;// 最低价
		public short unit;// 单位
		public byte decimal;// 小数位数
		public byte stockType;
		public short up;// 上涨
		public short down;// 下跌
		public short equal;// 平盘
		public short upLimit;// 涨停
		public long inflow;// 资金流入
		public String zf;
		public int createTime;
		public short speed;
		public short volumeRatio;
		public int close7;
		public int close14;
		public int close30;
		public int close60;
		public int close90;
		public short plateComponentType;
		public short relatedPlateType;
		public short plateType;
		
		public TopStock today;
		public TopStock last7Days;
		public TopStock last14Days;
		public TopStock last30Days;
		public TopStock last60Days;
		public TopStock last90Days;
		
		public List<ItemStock> stocks_1_day = new ArrayList<ItemStock>();
		public List<ItemStock> stocks_7_day = new ArrayList<ItemStock>();
		public List<ItemStock> stocks_14_day = new ArrayList<ItemStock>();
		public List<ItemStock> stocks_30_day = new ArrayList<ItemStock>();
		public List<ItemStock> stocks_60_day = new ArrayList<ItemStock>();
		public List<ItemStock> stocks_90_day = new ArrayList<ItemStock>();
		public int isNew;
		public int hasRelate;
		
		public Item() {}
		
		public int getPlateType(){
			return plateType;
		}
		public int getCreateTime() {
			return createTime;
		}
		
		/**
		 * Fills data and colors in step with the column headers, so both arrays must be at least
		 * as long as columns. Column 0 always gets the name whatever its header. A 涨幅% header at
		 * index 1 or 2 uses this row's own price and close, while one further right prefers the
		 * today stock's values when present. Headers that match no branch get a placeholder
		 * string, and -1 is the color given to uncolored cells.
		 */
		public void getData(String[] columns, String[] data,int[] colors,int contenttype)
		{
			for(int i =0;i< columns.length;i++)
			{
				if(i==0)
				{
					data[i]=name;
					colors[i]=-1;
				}
				else if(columns[i].equals("涨幅%")&& i<=2)
				{
					data[i]=QuoteFormatter.formatPercentChange(price,close);
					colors[i]=QuoteFormatter.diffColor(price,close);
				}else if(columns[i].equals("涨幅%")&& i>2)
				{
					if(today!=null)
					{
						data[i]=QuoteFormatter.formatPercentChange(today.price,today.close);
						colors[i]=QuoteFormatter.diffColor(today.price,today.close);
					}else
					{
						data[i]=QuoteFormatter.formatPercentChange(price,close);
						colors[i]=QuoteFormatter.diffColor(price,close);
					}
				}else if(columns[i].equals("最新价"))
				{
					if(today!=null)
					{
						data[i]=QuoteFormatter.formatDecimal(today.price,today.decimal);
						colors[i]=QuoteFormatter.diffColor(today.price,today.close);
						
					}else
					{
						data[i]=QuoteFormatter.formatDecimal(price,decimal);
						colors[i]=QuoteFormatter.diffColor(price,close);
					}
				}else if(columns[i].equals("领涨股"))
				{
					if(today!=null)
					{
						data[i]=today.name;
						colors[i]=-1;
					}else
					{
						data[i]="";
						colors[i]=-1;
					}
				}else if(columns[i].equals("涨跌分布")){
					// Joined as up/equal/down/upLimit, so up 12, equal 3, down 5 and upLimit 1
					// give "12/3/5/1".
					data[i] = String.valueOf(up)+"/"+String.valueOf(equal)+"/"+String.valueOf(down)+"/"+String.valueOf(upLimit);
					colors[i]=-1;
				}else if(columns[i].equals("资金净额")|| columns[i].equals("净额"))
				{
					data[i]=Functions.formatAmount(inflow);
					colors[i]=QuoteFormatter.signedColorLong(inflow);
				}else if(columns[i].equals("五日涨幅%") || columns[i].equals("5日涨幅%"))
				{
					// The five-day change is measured against close7, which is filled only when
					// property bit 1 was set.
					data[i]=QuoteFormatter.formatPercentChange(price,close7);
					colors[i]=QuoteFormatter.signedColor(price-close7);
				}else if(columns[i].equals("涨速%"))
				{
					data[i]=QuoteFormatter.formatRateString(speed,QuoteFormatter.formatDecimal(price,decimal));
					colors[i]=QuoteFormatter.signedColor(speed);
				}else if(columns[i].equals("量比"))
				{
					data[i]=QuoteFormatter.formatDecimal(volumeRatio,2);
					colors[i]=-1;
				}
				else
				{
					data[i]="没有解析的字段";
					colors[i]=-1;
				}
			}
			
		}
		
		/**
		 * Reads the fixed fields, then one optional block per property bit in ascending order from
		 * bit 0 to bit 22. This order must match the byte layout, because any skipped or extra
		 * read shifts every later field. For example Property.STOCK_RELATED_PLATE (65 = bit 0 +
		 * bit 6) reads close, open, max and min, then the three plate type shorts, and nothing
		 * else.
		 */
		Item(PacketReader reader,long property){
			code = reader.readString();
			name = reader.readString();
			// Casting an unsigned short to short wraps values above 32767, so 40000 is stored as
			// -25536; the same holds for the other short fields below.
			unit = (short)reader.readUnsignedShort();
			decimal = (byte)reader.readByte();
			stockType = (byte)reader.readByte();
			price = reader.readInt();
			if( (property & 1L) != 0 ){
				close = reader.readInt();
				open = reader.readInt();
				max = reader.readInt();
				min = reader.readInt();
			}
			if( ((property >> 1) & 1L) != 0 ){
				close7 = reader.readInt();
			}
			if( ((property >> 2) & 1L) != 0 ){
				close14 = reader.readInt();
			}
			if( ((property >> 3) & 1L) != 0 ){
				close30 = reader.readInt();
			}
			if( ((property >> 4) & 1L) != 0 ){
				close60 = reader.readInt();
			}
			if( ((property >> 5) & 1L) != 0 ){
				close90 = reader.readInt();
			}
			if( ((property >> 6) & 1L) != 0 ){
				plateComponentType = (short)reader.readUnsignedShort();
				relatedPlateType = (short)reader.readUnsignedShort();
				plateType = (short)reader.readUnsignedShort();
			}
			if(((property >> 7) & 1L) != 0){
				today = new TopStock(reader);
			}
			if(((property >> 8) & 1L) != 0){
				last7Days = new TopStock(reader);
			}
			if(((property >> 9) & 1L) != 0){
				last14Days = new TopStock(reader);
			}
			if(((property >> 10) & 1L) != 0){
				last30Days = new TopStock(reader);
			}
			if(((property >> 11) & 1L) != 0){
				last60Days = new TopStock(reader);
			}
			if(((property >> 12) & 1L) != 0){
				last90Days = new TopStock(reader);
			}
			if((((property >> 13) & 1L) != 0)){
				up = (short)reader.readUnsignedShort();
				down = (short)reader.readUnsignedShort();
				equal = (short)reader.readUnsignedShort();
				upLimit = (short)reader.readUnsignedShort();
			}
			if((((property >> 14) & 1L) != 0)){
				createTime = reader.readInt();
			}
			if((((property >> 15) & 1L) != 0)){
				inflow = reader.readLong();
				speed = (short)reader.readUnsignedShort();
				volumeRatio = (short)reader.readUnsignedShort();
			}
			if((((property >> 16) & 1L) != 0)){
				// Each list block starts with an unsigned short count followed by that many
				// ItemStock records; a count of 0 leaves the list empty as constructed.
				int size = reader.readUnsignedShort();
				if(size > 0){
					stocks_1_day.clear();
					for(int i=0; i<size; ++i){
						stocks_1_day.add(new ItemStock(reader));
					}
				}
			}
			if((((property >> 17) & 1L) != 0)){
				int size = reader.readUnsignedShort();
				if(size > 0){
					stocks_7_day.clear();
					for(int i=0; i<size; ++i){
						stocks_7_day.add(new ItemStock(reader));
					}
				}
			}
			if((((property >> 18) & 1L) != 0)){
				int size = reader.readUnsignedShort();
				if(size > 0){
					stocks_14_day.clear();
					for(int i=0; i<size; ++i){
						stocks_14_day.add(new ItemStock(reader));
					}
				}
			}
			if((((property >> 19) & 1L) != 0)){
				int size = reader.readUnsignedShort();
				if(size > 0){
					stocks_30_day.clear();
					for(int i=0; i<size; ++i){
						stocks_30_day.add(new ItemStock(reader));
					}
				}
			}
			if((((property >> 20) & 1L) != 0)){
				int size = reader.readUnsignedShort();
				if(size > 0){
					stocks_60_day.clear();
					for(int i=0; i<size; ++i){
						stocks_60_day.add(new ItemStock(reader));
					}
				}
			}
			if((((property >> 21) & 1L) != 0)){   
				int size = reader.readUnsignedShort();
				if(size > 0){
					stocks_90_day.clear();
					for(int i=0; i<size; ++i){
						stocks_90_day.add(new ItemStock(reader));
					}
				}
			}
			if((((property >> 22) & 1L) != 0)){   
				isNew =reader.readByte();
				hasRelate=reader.readByte();
			}
			
			// close is still 0 when bit 0 was unset, so in that case zf depends on what
			// formatChange does with a zero close.
			zf = NumberFormatter.formatChange(price, close);
			if (!zf.equals("--")) {
				if (zf.contains("-") || zf.equals("0.00")) {
					zf = zf + "%";
				} else if (!zf.equals("-")) {
					zf = "+" + zf + "%";
				}
			}
			
			Functions.log(TAG, "name:"+name+",code:"+code+",plateType:"+plateType+",zf:"+zf);
			
		}
	}
	
	
	/**
	 * A stock in one of the per-period lists; besides the display string zf it keeps zf_l, the
	 * numeric change from calcChange.
	 */
	public static class ItemStock {
		public String code;
		public String name;
		byte decimal;
		public int zx;// 最新价
		public int zs;// 昨收
		public String zf;
		public long zf_l;
		ItemStock(PacketReader reader){
			code=reader.readString();
			name=reader.readString();
			decimal=(byte)reader.readByte();
			zx=reader.readInt();
			zs=reader.readInt();
			zf = NumberFormatter.formatChange(zx, zs);
			zf_l=NumberFormatter.calcChange(zx, zs);
			if (!zf.equals("--")) {
				if (zf.contains("-") || zf.equals("0.00")) {
					zf = zf + "%";
				} else if (!zf.equals("-")) {
					zf = "+" + zf + "%";
				}
			}
		}
	}
	
	/**
	 * 65 sets bits 0 and 6, which request the price block and the plate type block.
	 */
	interface Property {
		/** 个股相关版块  ------   相关版块+自身数据 */
		long STOCK_RELATED_PLATE = 65L;
	}
	
	/**
	 * Values sent as the request type; only STOCK_COMPONENT, PLATE_COMPONENT and
	 * PLATE_REKATED_PLATE make build append the code.
	 */
	interface Type {
		int ALL = 0;
		int REGION = 1;
		int INDUSTRY = 2;
		int HOT = 3;
		int NOT_HOT = 4;
		int KE_CHUANG = 5;
		int STYLE = 6;
		int NEW = 7;
		int PLATE_3_COMPONENT_5 = 1024;
		int PLATE_ALL_COMPONENT_5 = 1025;
		/** 版块下行情  --- 成分个股列表*/
		int PLATE_COMPONENT = 4095;
		/** 个股下行情  ------ 普通个股列表 */
		int STOCK_COMPONENT = 4094;
		int COMPONET = 4096;
		/** 板块对应的相关版块  板块返回相关版块 */
		int PLATE_REKATED_PLATE = 6095;
		/** 个股对应的相关版块  ---  个股返回相关版块 */
		int REKATED_PLATE = 6096;
	}
	
	/**
	 * total is taken from the reply header as sent; count is the number of Items that follow in
	 * this reply.
	 */
	public int total;
	public int count;
	public int type;
	public long property;
	public final List<Item> list = new ArrayList<Item>();
	
	public int getType(){
		return type;
	}

	/**
	 * Reads type, property, total and count, then count Items using the header's property. The
	 * list is cleared only when count is positive, so a reply with zero rows keeps the earlier
	 * items. Any exception while reading makes it return false, possibly with a partly filled
	 * list, and the reader is closed in every case.
	 */
	public boolean parse(byte[] buffer){
		PacketReader reader = new PacketReader(buffer);
		try{
			type = reader.readInt();
			property = reader.readLong();
			total = reader.readInt();
			count = reader.readInt();
			if( count > 0 ){
				list.clear();
				for( int i=0; i<count; ++i ){
					list.add(new Item(reader, property));
				}
			}
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			reader.close();
		}
		return false;
	}

	/**
	 * 获取查询构建器
	 */
	public static WrapBuilder getWrapBuilder() {
		return new WrapBuilder();
	}
	
	/**
	 * 查询个股所在的版块
	 */
	public static PacketWriter getStockRelatedPlateWrap(String varietyCode){
		// Start, sort and order stay 0; asks for up to 50 rows.
		return getWrapBuilder()
			.setProperty(Property.STOCK_RELATED_PLATE)
			.setType(Type.STOCK_COMPONENT)
			.setCode(varietyCode)
			.setCount(50)
			.build();
	}
	
	/**
	 * 查询个股所在的版块Code
	 */
	public static PacketWriter getStockRelatedPlateWrap2(String varietyCode){
		// Same request as getStockRelatedPlateWrap but with count 1, so it asks for a single row.
		return getWrapBuilder()
			.setProperty(Property.STOCK_RELATED_PLATE)
			.setType(Type.STOCK_COMPONENT)
			.setCode(varietyCode)
			.setCount(1)
			.build();
	}
}
