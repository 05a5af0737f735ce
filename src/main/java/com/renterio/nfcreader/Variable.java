package com.renterio.nfcreader;

import java.io.Serializable;

/**
 * Reprezentacja pojedynczej zmiennej urządzenia
 *
 */
public  class Variable implements Serializable {

    //Bit usunięci
    public static final int flagD = 0b10000000;

    //Bit 2 - tylko do odczytu
    public static final int flagR = 0b01000000;
    //Bit 3 - wiele zmiennych
    public static final int flagM = 0b00100000;
    //Bit 4 - odczyt opcjonalny
    public static final int flagO = 0b00010000;
    //Typ krótki całkowity
    public static final int typeShortInt = 0b00000001;
    //Typ całkowity
    public static final int typeInt = 0b00000010;
    //Typ długi całkowity
    public static final int typeLongInt = 0b00000011;
    //Typ bajtowy
    public static final int typeByte = 0b00000100;
    //Typ dwubajtowy bez znaku
    public static final int typeWord = 0b00000101;
    //Typ czterobajtowy bez znaku
    public static final int typeDword = 0b00000110;
    //Typ zmiennoprzeinkowy
    public static final int typeShortReal = 0b00000111;
    //Typ zmiennoprzecinkowy podwójnej precyzji
    public static final int typeLongReal = 0b00001001;
    //Typ boolowski
    public static final int typeBoolean = 0b00001010;
    //Typ napis
    public static final int typeString = 0b00001100;
    //Całkowity 64 bity ze znakiem
    public static final int typeInt64 = 0b00001101;
    //Całkowity 64 bity bez znaku
    public static final int typeUInt64 = 0b00001110;
    /**
     * Changing this makes earlier serialized Variable objects unreadable.
     */
    private static final long serialVersionUID = 756345L;
    //-----------------------------------------------------------------------------------
    protected String value,hexValue;
    protected int index;
    protected String name, description;
    protected byte exponent;
    /**
     * The high nibble holds the D, R, M and O bits and the low nibble the type code; 0x62 is
     * read-only, multiple, typeInt.
     */
    protected byte flags;
    protected boolean modified;

    /**
     * Konstruktor klasy
     * @param name Nazwa zmiennej
     * @param description Opis zmiennej
     * @param exponent Wykładnik dziedziny
     * @param flags Flagi obiektu
     */
    public Variable(String name,String description,byte exponent,byte flags)
    {
        // New variables start unmodified with index 0.
        this(name,description,exponent,flags,false);
    }

    /**
     * Konstruktor klasy
     * @param name Nazwa zmiennej
     * @param description Opis zmiennej
     * @param exponent Wykładnik dziedziny
     * @param flags Flagi obiektu
     * @param index Indeks zmiennej
     */
    public Variable(String name,String description,byte exponent,byte flags,int index)
    {
        // Only this constructor sets index; the others leave it at 0.
        this(name,description,exponent,flags,false);
        this.index = index ;
    }

    /**
     * Konstruktor klasy
     * @param name Nazwa zmiennej
     * @param description Opis zmiennej
     * @param exponent Wykładnik dziedziny
     * @param flags Flagi obiektu
     * @param modified Zmiennna zmodyfikowana
     */
    public Variable(String name,String description,byte exponent,byte flags,boolean modified)
    {
        this.name = name;
        this.description = description;
        this.exponent = exponent;
        this.flags = flags;
        this.modified = modified;
    }

    /**
     * Zakoduj flagi zmiennej
     * @param mod Zmienna tylko do odczytu
     * @param multi Wiele obiektów
     * @param opt Odczyt opcjonalny
     * @param type Typ zmiennej (wg. buforu)
     * @return Flagi zmiennej
     */
    public static byte encodeFlags(boolean mod,boolean multi,boolean opt,String type)
    {
        // Flag bits and type code do not overlap, so the sum equals a bitwise OR; read-only INT
        // gives 0x40 + 0x02 = 0x42. The deleted bit is never set here.
        return (byte)((mod ? flagR : 0)+(multi ? flagM : 0)+(opt?flagO:0)+typeCodeOf(type));
    }

    /**
     * Zbadaj rozmiar typu zmiennej
     * @param type Typ zmiennej (wg. buforu)
     * @return Ilość bajtów
     */
    public static int typeSize(int type)
    {
        // Size in bytes. 0 means variable length (string), and -1 means an unknown code, including
        // the unused codes 0, 8, 11 and 15.
        switch(type)
        {
            case typeShortInt:
            case typeBoolean:
            case typeByte:
                return 1;
            case typeInt:
            case typeWord:
                return 2;
            case typeDword:
            case typeLongInt:
            case typeShortReal:
                return 4;
            case typeInt64:
            case typeLongReal:
            case typeUInt64:
                return 8;
            case typeString:
                return 0;
            default:
                return -1;
        }
    }

    public static int typeCodeOf(String strName)
    {
        if(strName == null)return -1;
        // Case-insensitive. "SHORT" and "LONG" map to the real types, not to integers, and a null
        // or unknown name gives -1.
        String up = strName.toUpperCase();
        if("SHORTINT".equals(up))return typeShortInt;
        if("INT".equals(up) || "INTEGER".equals(up))return typeInt;
        if("LONGINT".equals(up) || "LONG_INT".equals(up))return typeLongInt;
        if("BYTE".equals(up))return typeByte;
        if("WORD".equals(up))return typeWord;
        if("DWORD".equals(up))return typeDword;
        if("SHORT".equals(up))return typeShortReal;
        if("LONG".equals(up))return typeLongReal;
        if("STRING".equals(up))return typeString;
        if("INT64".equals(up))return typeInt64;
        if("UINT64".equals(up))return typeUInt64;
        if("BOOLEAN".equals(up))return typeBoolean;
        return -1;
    }

    //Metody obiektu

    /**
     * Ustaw zmienną na "zmodyfikowaną"
     */
    public void markModified()
    {
        modified = true;
    }

    /**
     * Ustaw wartość zmiennej
     * @param value Wartość
     */
    public void setHexValue(byte value)
    {
        // Two uppercase hex digits and a trailing space. A negative byte prints unsigned, so -1
        // gives "FF ".
        hexValue = String.format("%02X ", value);
    }

    /**
     * Ustaw wartość odczytaną
     * @param p Wartość
     */
    public void setValue(String p)
    {
        // Booleans are stored as "0" and "1"; p must not be null.
        if(p.equals("false"))p = "0";
        else if(p.equals("true"))p = "1";
        value = p;
    }


    public boolean isSameAs(Variable toCompare)
    {
        // Compares name, description, flags and exponent only; index, value and modified are
        // ignored. toCompare and its name and description must not be null.
        return toCompare.getName().equals(name) && toCompare.getDescription().equals(description) && toCompare.getFlags() == flags && toCompare.getExponent() == exponent;
    }

    //Metody pobierające pola obiektu
    public boolean isModified()
    {
        return modified;
    }

    public boolean isDeleted()
    {
        // Each flag test checks one bit of the high nibble.
        return (flags & flagD) == flagD;
    }

    public boolean isReadOnly()
    {
        return (flags & flagR) == flagR;
    }

    public boolean isMultiple()
    {
        return (flags & flagM) == flagM;
    }

    public boolean isOptional()
    {
        return (flags & flagO) == flagO;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public byte getExponent()
    {
        return exponent;
    }

    public byte getFlags()
    {
        return flags;
    }

    public int getIndex()
    {
        return index;
    }

    public String getValue()
    {
        return value;
    }

    public String getHexValue()
    {
        return hexValue;
    }

    /**
     * Odczytaj opis zmiennej
     * @return String z opisem zmiennej
     */
    public String describe()
    {
        // Flag letters come first, then " ^" and the type name, so a read-only multiple int gives
        // "RM ^int". An unknown type adds nothing after the letters.
        StringBuilder b = new StringBuilder();
        if(isDeleted())b.append("D");
        if(isReadOnly())b.append("R");
        if(isMultiple())b.append("M");
        if(isOptional())b.append("O");
        switch(getType())
        {
            case typeBoolean:
                b.append(" ^boolean");
                break;
            case typeByte:
                b.append(" ^byte");
                break;
            case typeDword:
                b.append(" ^dword");
                break;
            case typeInt:
                b.append(" ^int");
                break;
            case typeInt64:
                b.append(" ^int64");
                break;
            case typeLongInt:
                b.append(" ^long int");
                break;
            case typeLongReal:
                b.append(" ^long real");
                break;
            case typeShortInt:
                b.append(" ^short int");
                break;
            case typeShortReal:
                b.append(" ^short real");
                break;
            case typeString:
                b.append(" ^string");
                break;
            case typeUInt64:
                b.append(" ^uint64");
                break;
            case typeWord:
                b.append(" ^word");
                break;
        }
        return b.toString();
    }

    /**
     * Odczytaj typ zmiennej
     * @return Kod typu zmiennej
     */
    public int getType()
    {
        // The low 4 bits are the type code; flags 0x62 gives 2 (typeInt).
        return flags & 0b00001111;
    }

    @Override
    public String toString()
    {
        return name + "/jedn. " + description + "/info dod. " + flags + "/wykl. "+ exponent;
    }
}
