/*
 * Builds 3402 request packets for several kinds of stock list through chained setters whose return
 * types fix the order in which fields must be given. Each factory returns a builder typed as its
 * first stage interface, and each stage returns the next until IBuilder. buildWrap then writes the
 * list type as a short and the property as a long, followed by that builder's own fields in its
 * stage order. setWhat is optional and only sets the packet tag. createPlateRequestBuilder instead
 * fills the list type, name and property at once and returns the concrete PlateWrapBuilder.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.util.Functions;

import java.util.Vector;

public class Stock3402Wrap
{

    /**
     * List type values chosen by createPlateRequestBuilder for its three accepted plate names.
     */
    public static final int PLATE_CONCEPT = 114;
    public static final int PLATE_INDUSTRY = 113;
    public static final int PLATE_REGIONAL = 115;
    public static final int SEQUENCE_CAPITAL = 17;
    public static final int SEQUENCE_INCREASE_RATE = 1;
    public static final int SEQUENCE_INCREASE_SPEED = 25;

    /**
     * All three plates take their property from Functions.buildProperty(1085945), and the name
     * also becomes the tag text. A null name throws NullPointerException from the string switch,
     * and any unlisted name throws RuntimeException.
     */
    public static PlateWrapBuilder createPlateRequestBuilder(String plateName)
    {
        int property = Functions.buildProperty(1085945);
        switch(plateName)
        {
        case "\u884c\u4e1a\u677f\u5757":
            return new PlateWrapBuilder(plateName, PLATE_INDUSTRY, property);
        case "\u5730\u57df\u677f\u5757":
            return new PlateWrapBuilder(plateName, PLATE_REGIONAL, property);
        case "\u6982\u5ff5\u677f\u5757":
            return new PlateWrapBuilder(plateName, PLATE_CONCEPT, property);
        default:
            throw new RuntimeException((new StringBuilder()).append("plate is ").append(plateName).toString());
        }
    }

    /**
     * List type 106 is set here, so the caller goes on with the property and then the code vector.
     */
    public static IStockProperty getBrowserStockListWrapBuilder()
    {
        return getStockListWrapBuilder(106);
    }

    /**
     * Chain order: list type, property, sequence, turn, start, count, then the plate code.
     */
    public static IPlateListType getComponentStockListWrapBuilder()
    {
        return new ComponentStockListWrapBuilder();
    }

    /**
     * Chain order: list type, property, sequence, turn, start, count.
     */
    public static IListType getMarketListWrapBuilder()
    {
        return new PlateWrapBuilder();
    }

    /**
     * Chain order: property, market flag, sequence, turn, start, count, with the list type fixed
     * at 50002.
     */
    public static IOptionProperty getOptionSubjectMatterListWrapBuilder()
    {
        return new OptionSubjectMatterListWrapBuilder();
    }

    /**
     * Same chain as the browser list but with list type 107.
     */
    public static IStockProperty getSelfStockListWrapBuilder()
    {
        return getStockListWrapBuilder(107);
    }

    /**
     * Skips the list type stage by setting it here, so the caller starts at the property.
     */
    public static IStockProperty getStockListWrapBuilder(int listType)
    {
        return (new StockListWrapBuilder()).setListType(listType);
    }

    /**
     * Chain order: property, request flag, start, count, with the list type fixed at 50001.
     */
    public static IUSUKHotProperty getUSUKHotStockListWrapBuilder()
    {
        return new USUKHotStockListWrapBuilder();
    }

    public static IStockListType getStockListWrapBuilder()
    {
        return new StockListWrapBuilder();
    }

    /**
     * Packet layout: short 50001, long property, then request flag, start and count, each as a
     * short.
     */
    private static class USUKHotStockListWrapBuilder
        implements IBuilder, IUSUKHotProperty, IUSUKHotRequestFlag, IUSUKHotStart, IUSUKHotCount
    {

        int count;
        long property;
        byte requestFlag;
        int start;
        String what;
        final int listType;

        USUKHotStockListWrapBuilder()
        {
            listType = 50001;
        }

        @Override
        public PacketWriter buildWrap()
        {
            PacketWriter packetwriter = new PacketWriter(3402);
            packetwriter.writeShort(50001);
            packetwriter.writeLong(property);
            // requestFlag is held as a byte and widened back to write a short, so only values in
            // byte range arrive intact. For example, 200 is sent as -56.
            packetwriter.writeShort(requestFlag);
            packetwriter.writeShort(start);
            packetwriter.writeShort(count);
            // Without setWhat the packet gets no tag, and the same holds in every builder below.
            if(what != null)
                packetwriter.setTag(what);
            return packetwriter;
        }

        @Override
        public USUKHotStockListWrapBuilder setCount(int i)
        {
            count = i;
            return this;
        }

        @Override
        public USUKHotStockListWrapBuilder setProperty(long l)
        {
            property = l;
            return this;
        }

        @Override
        public USUKHotStockListWrapBuilder setRequestFlag(int i)
        {
            requestFlag = (byte)i;
            return this;
        }

        @Override
        public USUKHotStockListWrapBuilder setStart(int i)
        {
            start = i;
            return this;
        }

        @Override
        public USUKHotStockListWrapBuilder setWhat(String s)
        {
            what = s;
            return this;
        }
    }

    /**
     * Packet layout: short 50002, long property, three bytes for market flag, sequence and turn,
     * then start and count as shorts.
     */
    private static class OptionSubjectMatterListWrapBuilder
        implements IBuilder, IOptionProperty, IOptionMarket, IOptionSequence, IOptionTurn, IOptionStart, IOptionCount
    {

        int count;
        byte marketFlag;
        long property;
        int sequence;
        int start;
        byte turn;
        String what;
        final int listType;

        OptionSubjectMatterListWrapBuilder()
        {
            listType = 50002;
        }

        @Override
        public PacketWriter buildWrap()
        {
            PacketWriter packetwriter = new PacketWriter(3402);
            packetwriter.writeShort(50002);
            packetwriter.writeLong(property);
            packetwriter.writeByte(marketFlag);
            packetwriter.writeByte(sequence);
            packetwriter.writeByte(turn);
            packetwriter.writeShort(start);
            packetwriter.writeShort(count);
            if(what != null)
                packetwriter.setTag(what);
            return packetwriter;
        }

        @Override
        public OptionSubjectMatterListWrapBuilder setCount(int i)
        {
            count = i;
            return this;
        }

        @Override
        public OptionSubjectMatterListWrapBuilder setMarketFlag(int i)
        {
            // Only the low 8 bits of the argument are kept, as with turn.
            marketFlag = (byte)i;
            return this;
        }

        @Override
        public OptionSubjectMatterListWrapBuilder setProperty(long l)
        {
            property = l;
            return this;
        }

        @Override
        public OptionSubjectMatterListWrapBuilder setSequence(int i)
        {
            sequence = i;
            return this;
        }

        @Override
        public OptionSubjectMatterListWrapBuilder setStart(int i)
        {
            start = i;
            return this;
        }

        @Override
        public OptionSubjectMatterListWrapBuilder setTurn(int i)
        {
            turn = (byte)i;
            return this;
        }

        @Override
        public OptionSubjectMatterListWrapBuilder setWhat(String s)
        {
            what = s;
            return this;
        }
    }

    /**
     * The list type is chosen by the caller here, not fixed, and the plate code string goes last,
     * after count.
     */
    private static class ComponentStockListWrapBuilder
        implements IBuilder, IPlateListType, IPlateProperty, IPlateSequence, IPlateTurn, IPlateStart, IPlateCount, IPlateCode
    {

        String code;
        int count;
        int listType;
        long property;
        int sequence;
        int start;
        byte turn;
        String what;

        ComponentStockListWrapBuilder()
        {
        }

        @Override
        public PacketWriter buildWrap()
        {
            PacketWriter packetwriter = new PacketWriter(3402);
            packetwriter.writeShort(listType);
            packetwriter.writeLong(property);
            packetwriter.writeByte(sequence);
            packetwriter.writeByte(turn);
            packetwriter.writeShort(start);
            packetwriter.writeShort(count);
            // Writing the code after count matches setCode being the last stage before IBuilder.
            packetwriter.writeString(code);
            if(what != null)
                packetwriter.setTag(what);
            return packetwriter;
        }

        @Override
        public ComponentStockListWrapBuilder setCode(String s)
        {
            code = s;
            return this;
        }

        @Override
        public ComponentStockListWrapBuilder setCount(int i)
        {
            count = i;
            return this;
        }

        @Override
        public ComponentStockListWrapBuilder setListType(int i)
        {
            listType = i;
            return this;
        }

        @Override
        public ComponentStockListWrapBuilder setProperty(long l)
        {
            property = l;
            return this;
        }

        @Override
        public ComponentStockListWrapBuilder setSequence(int i)
        {
            sequence = i;
            return this;
        }

        @Override
        public ComponentStockListWrapBuilder setStart(int i)
        {
            start = i;
            return this;
        }

        @Override
        public ComponentStockListWrapBuilder setTurn(int i)
        {
            turn = (byte)i;
            return this;
        }

        @Override
        public ComponentStockListWrapBuilder setWhat(String s)
        {
            what = s;
            return this;
        }
    }

    /**
     * Smallest layout: short list type, long property, then the code vector as written by
     * writeStringVector.
     */
    private static class StockListWrapBuilder
        implements IBuilder, IStockListType, IStockProperty, IStockVector
    {

        int listType;
        long property;
        Vector<String> vector;
        String what;

        StockListWrapBuilder()
        {
        }

        @Override
        public PacketWriter buildWrap()
        {
            PacketWriter packetwriter = new PacketWriter(3402);
            // listType is 106 or 107 from the named factories, or any value passed to the other
            // two.
            packetwriter.writeShort(listType);
            packetwriter.writeLong(property);
            packetwriter.writeStringVector(vector);
            if(what != null)
                packetwriter.setTag(what);
            return packetwriter;
        }

        @Override
        public StockListWrapBuilder setListType(int i)
        {
            listType = i;
            return this;
        }

        @Override
        public StockListWrapBuilder setProperty(long l)
        {
            property = l;
            return this;
        }

        @Override
        public StockListWrapBuilder setVector(Vector<String> vector1)
        {
            vector = vector1;
            return this;
        }

        @Override
        public StockListWrapBuilder setWhat(String s)
        {
            what = s;
            return this;
        }
    }

    /**
     * Each I* interface below is one stage with a single setter whose return type is the next
     * stage. Through these types the compiler rejects a skipped or reordered setter, although the
     * concrete classes themselves accept any order.
     */
    public interface IUSUKHotCount
    {
        IBuilder setCount(int count);
    }

    public interface IUSUKHotStart
    {
        IUSUKHotCount setStart(int start);
    }

    public interface IUSUKHotRequestFlag
    {
        IUSUKHotStart setRequestFlag(int requestFlag);
    }

    public interface IUSUKHotProperty
    {
        IUSUKHotRequestFlag setProperty(long property);
    }

    /**
     * Option stages run from IOptionProperty through market flag, sequence, turn and start to this
     * count stage.
     */
    public interface IOptionCount
    {
        IBuilder setCount(int count);
    }

    public interface IOptionStart
    {
        IOptionCount setStart(int start);
    }

    public interface IOptionTurn
    {
        IOptionStart setTurn(int turn);
    }

    public interface IOptionSequence
    {
        IOptionTurn setSequence(int sequence);
    }

    public interface IOptionMarket
    {
        IOptionSequence setMarketFlag(int marketFlag);
    }

    public interface IOptionProperty
    {
        IOptionMarket setProperty(long property);
    }

    /**
     * The plate code is the final stage before IBuilder, matching the write order in
     * ComponentStockListWrapBuilder.
     */
    public interface IPlateCode
    {
        IBuilder setCode(String code);
    }

    public interface IPlateCount
    {
        IPlateCode setCount(int count);
    }

    public interface IPlateStart
    {
        IPlateCount setStart(int start);
    }

    public interface IPlateTurn
    {
        IPlateStart setTurn(int turn);
    }

    public interface IPlateSequence
    {
        IPlateTurn setSequence(int sequence);
    }

    public interface IPlateProperty
    {
        IPlateSequence setProperty(long property);
    }

    public interface IPlateListType
    {
        IPlateProperty setListType(int listType);
    }

    /**
     * Stock list stages: list type, property, then this vector stage.
     */
    public interface IStockVector
    {
        IBuilder setVector(Vector<String> vector);
    }

    public interface IStockProperty
    {
        IStockVector setProperty(long property);
    }

    public interface IStockListType
    {
        IStockProperty setListType(int listType);
    }

    /**
     * The only public builder. Besides the staged setters it exposes getters for list type,
     * sequence and turn, and its tag appends those three values to the what text.
     */
    public static class PlateWrapBuilder
        implements IBuilder, IListType, IProperty, ISequence, ITurn, IStart, ICount
    {

        int count;
        int sequence;
        int start;
        byte turn;
        int listType;
        String what;
        long property;

        @Override
        public PacketWriter buildWrap()
        {
            PacketWriter packetwriter = new PacketWriter(3402);
            packetwriter.writeShort(listType);
            packetwriter.writeLong(property);
            packetwriter.writeByte(sequence);
            packetwriter.writeByte(turn);
            packetwriter.writeShort(start);
            packetwriter.writeShort(count);
            if(what != null)
                packetwriter.setTag((new StringBuilder()).append(what).append(" listType=").append(listType).append(" sequence=").append(sequence).append(" turn=").append((int)turn).toString());
            return packetwriter;
        }

        /**
         * Lets callers read back the list type, sequence and turn a request was built with.
         */
        public int getListType()
        {
            return listType;
        }

        public int getSequence()
        {
            return sequence;
        }

        public byte getTurn()
        {
            return turn;
        }

        /**
         * Used by getMarketListWrapBuilder, where every field starts at zero and what at null, so
         * no tag is set unless setWhat is called.
         */
        PlateWrapBuilder()
        {
        }

        @Override
        public PlateWrapBuilder setCount(int i)
        {
            count = i;
            return this;
        }

        @Override
        public PlateWrapBuilder setListType(int i)
        {
            listType = i;
            return this;
        }

        @Override
        public PlateWrapBuilder setProperty(long l)
        {
            property = l;
            return this;
        }

        @Override
        public PlateWrapBuilder setSequence(int i)
        {
            sequence = i;
            return this;
        }

        @Override
        public PlateWrapBuilder setStart(int i)
        {
            start = i;
            return this;
        }

        @Override
        public PlateWrapBuilder setTurn(int i)
        {
            // turn keeps only the low 8 bits of the argument.
            turn = (byte)i;
            return this;
        }

        @Override
        public PlateWrapBuilder setWhat(String s)
        {
            what = s;
            return this;
        }

        /**
         * property is widened to long. A named plate still needs sequence, turn, start
         * and count to be set, and its setters can be called in any order because they return the
         * concrete class.
         */
        private PlateWrapBuilder(String what, int listType, int property)
        {
            this.listType = listType;
            this.what = what;
            this.property = property;
        }
    }

    /**
     * Generic stages for PlateWrapBuilder: list type, property, sequence, turn, start, then this
     * count stage.
     */
    public interface ICount
    {
        IBuilder setCount(int count);
    }

    public interface IStart
    {
        ICount setStart(int start);
    }

    public interface ITurn
    {
        IStart setTurn(int turn);
    }

    public interface ISequence
    {
        ITurn setSequence(int sequence);
    }

    public interface IProperty
    {
        ISequence setProperty(long property);
    }

    public interface IListType
    {
        IProperty setListType(int listType);
    }

    /**
     * Final stage. setWhat returns IBuilder, so it can be called before buildWrap or left out.
     * Each buildWrap makes a new PacketWriter from the current fields, so one builder can produce
     * several packets.
     */
    public interface IBuilder
    {
        PacketWriter buildWrap();

        IBuilder setWhat(String what);
    }
}
