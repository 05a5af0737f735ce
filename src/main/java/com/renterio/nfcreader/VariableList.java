package com.renterio.nfcreader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Klasa przechowująca listę zmiennych programu
 *
 *
 */
public class VariableList implements Serializable{

    protected List<Variable> variables;


    /**
     * Konstruktor
     * @throws ProtocolException
     */
    public VariableList() throws ProtocolException
    {
        this("/res/raw/tab_dp.txt");
    }

    public VariableList(InputStream stream) throws ProtocolException {
        try {

            variables = new ArrayList<>();
            // The variable file is read as Cp1250 text; this constructor does not close the
            // stream.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream,"Cp1250"));
            readFrom(reader);

        }
        catch(Exception e)
        {
            throw new ProtocolException(e);
        }
    }

    /**
     * Konstruktor
     * @param path Ściężka do pliku .txt ze zmiennymi
     * @throws ProtocolException
     */
    public VariableList(String path) throws ProtocolException
    {
        variables = new ArrayList<>();
        loadFromFile(path);
    }

    /**
     * Konstruktor
     * @param list Lista obiektów Variable
     */
    public VariableList(List<Variable> list)
    {
        // Keeps the given list itself, so later adds show up in the caller's list.
        variables = list;
    }

    /**
     * Indeks zmiennej w buforze wg.nazwy
     * @param name Nazwa zmiennej (uwzględniając wielkość znaków)
     * @return Indeks zmiennej lub -1 jeśli nie znaleziony
     */
    public int indexOfName(String name)
    {
        // Case-sensitive; returns the first match.
        for(int i = 0; i<variables.size(); i++) //Dla całej listy
            if(variables.get(i).getName().equals(name)) //Przyrównaj nazwę z żądaną
                return i; //Zwróć wartość dla pasującej
        return -1;
    }

    /**
     * Odczytaj zmienną o indeksie
     * @param index Indeks zmiennej
     * @return Zmienna o podanym indeksie
     * @throws ProtocolException
     */
    public Variable getVariable(int index) throws ProtocolException
    {
        // Also catches -1 from indexOfName, so getVariableByName throws for unknown names.
        if (index >= variables.size() || index < 0) {
            throw new ProtocolException(String.format(Napisy.lookup(Napisy.ERR_MISSING_INDEX), index));
        }
        return variables.get(index);
    }

    /**
     * Dodaj zmienną do listy
     * @param name Nazwa zmiennej
     * @param description Opis zmiennej
     * @param exponent Wykładnik dziedziny
     * @param flags Flagi zmiennej
     * @return Dodana zmienna
     */
    public Variable addVariable(String name, String description, byte exponent, byte flags)
    {
        Variable v = new Variable(name,description,exponent,flags);
        variables.add(v);
        return v;
    }

    /**
     * Odczytaj listę zmiennych
     * @return Lista zmiennych
     */
    public List<Variable> getVariables()
    {
        return variables;
    }

    /**
     * Odczytaj zmienne z pliku tab_dp.txt
     *
     * @param reader BufferedReader z pliku zmiennych
     * @throws ProtocolException
     */
    public void readFrom(BufferedReader reader) throws ProtocolException
    {
        String line;
        try
        {
            // The first line is a header.
            reader.readLine();//Pomiń pierwszą linię pliku
            while( (line = reader.readLine()) != null )
            {
                // Tab-separated columns: 1 is the name, 4 the exponent (-128..127), 5 the
                // description, and 6 the flag letters with the type after '^', e.g. "RM ^int". A
                // line with fewer than 7 columns or a bad value ends the read with
                // ProtocolException, and variables added before it are kept.
                String[] items = line.split("\\t"); //Podziel wg. tabów
                byte exponent = Byte.parseByte(items[4]); //Piąta pozycja - wykładnik
                String typeString = items[6];
                // A type field without '^' throws here.
                String typeName = typeString.split("\\^")[1];
                // R, M and O are searched anywhere in the field, the type name included.
                boolean r = typeString.indexOf("R") != -1,m = typeString.indexOf("M") != -1,o = typeString.indexOf("O") != -1;
                byte flags = Variable.encodeFlags(r,m,o,typeName); //Siódma pozycja to flagi
                addVariable(items[1].trim(),items[5].trim(),exponent,flags);
            }
        }
        catch(Exception e)
        {
            throw new ProtocolException(e);
        }
    }

    public void load(InputStream stream) throws ProtocolException
    {
        try {

            // Replaces the current list; readFrom alone appends.
            variables = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream,"Cp1250"));
            readFrom(reader);

        }
        catch(Exception e)
        {
            throw new ProtocolException(e);
        }
    }
    public void addAll(List<Variable> variables)
    {
        if(variables != null)this.variables.addAll(variables);
    }

    public int size()
    {
        return variables.size();
    }

    /**
     * Pobierz podaną zmienną
     * @param name Nazwa zmiennej
     * @return Zmienna o podanej nazwie
     */
    public Variable getVariableByName(String name) throws ProtocolException {
        return getVariable(indexOfName(name));
    }

    /**
     * Załaduj zmienne z pliku
     * @param path Ścieżka do pliku
     * @throws ProtocolException
     */
    public void loadFromFile(String path) throws ProtocolException {
        try {
            // FileReader uses the platform default charset, not Cp1250.
            BufferedReader reader = new BufferedReader(new FileReader(path));
            readFrom(reader);
            reader.close();
        }
        catch(Exception e)
        {
            throw new ProtocolException(e);
        }
    }

}
