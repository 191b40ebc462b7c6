/*
 * Decodes a stock's static code record from a packet reader into read-only fields: real code,
 * name, stock type, decimal count, rank type and transfer type. The reads follow the packet layout
 * in order, so the reader must be positioned at the start of the record. A null reader leaves
 * every field at its default.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketReader;

public class CodeStaticData {
	public void decode(PacketReader reader) {
		if (reader == null) {
			return;
		}
		realCode = reader.readString();
		name = reader.readString();
		stockType = reader.readByte();
		decimal = reader.readByte();
		// 以下字段读取后不使用
		reader.readUnsignedShort();
		reader.readInt();
		reader.readInt();
		reader.readInt();
		reader.readInt();
		reader.readInt();
		reader.readByte();
		reader.readInt();

		rankType = reader.readByte();

		// 后续字段可能不存在, 读取失败时忽略
		try {
			reader.readUnsignedShort();
			reader.readInt();
			reader.readString();
			reader.readUnsignedShort();
			transferType = reader.readByte();
		} catch (final Exception e) {
		} finally {
			reader.close();
		}
	}

	private String realCode;
	private String name;
	private int stockType;
	private int decimal;
	private int rankType;
	private int transferType;

	public int getDecimal() {
		return decimal;
	}

	public String getName() {
		return name;
	}

	public int getRankType() {
		return rankType;
	}

	public String getRealCode() {
		return realCode;
	}

	public int getStockType() {
		return stockType;
	}

	public int getTransferType() {
		return transferType;
	}

}
