/*
 * A plain holder for a product's name, value, label and description. The default constructor fills
 * every field with an empty string and then sets value from unscramble. toString joins name, an
 * unscrambled separator and value.
 */
package com.dorrotor.janet.janetor;

class ProductDescriptor
{
    public String name;
    public String value;
    public String label;
    public String description;

    public ProductDescriptor()
    {
        name = "";
        value = "";
        label = "";
        description = "";
        value = unscramble("");
    }

    /**
     * Stores the four arguments exactly as given, with no null checks.
     */
    public ProductDescriptor(String name, String value, String label, String description)
    {
        this.name = name;
        this.value = value;
        this.label = label;
        this.description = description;
    }

    public String toString()
    {
        // String.valueOf turns a null name into the text "null" instead of throwing.
        return new StringBuffer(String.valueOf(name)).append(unscramble("")).append(value).append("").toString();
    }

    /**
     * Each character is XORed with a key picked by its index mod 5, so the same call both
     * scrambles and restores text.
     */
    private static String unscramble(String v)
    {
        char[] chars = v.toCharArray();
        int i = 0;
        while (i < chars.length)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
