/*
 * Evaluates an infix expression over BigDecimal numbers, quoted strings, null and named operands,
 * using two stacks and a table of operator priorities. A constructor splits the text once into a
 * token list ending in "#", rewriting a unary minus and a leading "!" into binary forms with a 0
 * operand. Each eval call replays that list: operands go on one stack, operators on another, and
 * precede decides whether to push, apply or drop a matched bracket. Names are resolved only when
 * an operator is applied, first from params and then from the IParameter, whose answers are cached
 * in params. Comparisons and logic yield -1 for true and 0 for false.
 */
package open.calculate.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import open.arithmetic.Stack;
import open.calculate.api.IParameter;

/**
 * Simple Expression Evaluation Factory
 * <pre>
 * Support operation symbol as follows :
 * '(' ,
 * ')' ,
 * '!' ,
 *  >> ,
 *  << ,
 * '*' ,
 * '/' ,
 * '%' ,
 * '+' ,
 * '-' ,
 * '>' ,
 * '<' ,
 *  >= ,
 *  <= ,
 *  == ,
 *  != ,
 *  || ,
 *  && ,
 * '"'
 * Support Operands as follows : All implemented 'IParameter.getParam()' return
 * </pre>
 */
public class SimpleCalculate
{
    /**
     * Results of precede: IsBig means the operator on top of the stack outranks the incoming one
     * and is applied now, IsSmall means the incoming one is pushed, IsEqual means the pair
     * cancels, as "(" with ")".
     */
    private static final int IsBig = 0;
    private static final int IsSmall = 1;
    private static final int IsEqual = 2;

    /**
     * Each value packs two priorities: value / 100 is used when the operator sits on top of the
     * stack and value % 100 when it is the incoming token. For "+", 4948 gives 49 on the stack and
     * 48 incoming, so a stacked "+" meets an incoming "+" as 49 > 48 and is applied first, making
     * equal operators left-associative. Higher pairs bind tighter: shifts 53/52, then * / % 51/50,
     * + - 49/48, comparisons 47/46, logic 45/44.
     */
    private static final HashMap<String, Integer> optr = new HashMap<String, Integer>();
    /**
     * Longest operator length; the scanner tries two characters before one, so ">=" is not read as
     * ">" followed by "=".
     */
    private static final int optrLen = 2;
    static
    {
        optr.put("+", Integer.valueOf("4948"));
        optr.put("-", Integer.valueOf("4948"));
        optr.put("*", Integer.valueOf("5150"));
        optr.put("/", Integer.valueOf("5150"));
        optr.put("%", Integer.valueOf("5150"));
        optr.put("\\", Integer.valueOf("5150"));
        optr.put(">", Integer.valueOf("4746"));
        optr.put(">=", Integer.valueOf("4746"));
        optr.put("<", Integer.valueOf("4746"));
        optr.put("<=", Integer.valueOf("4746"));
        optr.put("==", Integer.valueOf("4746"));
        optr.put("!=", Integer.valueOf("4746"));
        // Sentinel with 0 on both sides: any incoming operator is pushed over a "#", and the
        // closing "#" of the token list forces every stacked binary operator to be applied.
        optr.put("#", Integer.valueOf("0"));
        // The opening bracket is weakest on the stack (1) and strongest incoming (99), so it is
        // pushed over any operator and anything after it is pushed over it; ")" is the reverse, so
        // it forces the operators down to the matching "(" to be applied, and then "(" meets ")"
        // as 1 = 1 and both are dropped.
        optr.put("(", Integer.valueOf("199"));
        optr.put(")", Integer.valueOf("9901"));
        // The four logic operators share one priority; "&|" and "|&" test equality and inequality
        // of their operands, and the tokenizer builds "!" out of "&|".
        optr.put("||", Integer.valueOf("4544"));
        optr.put("&&", Integer.valueOf("4544"));
        optr.put("&|", Integer.valueOf("4544"));
        optr.put("|&", Integer.valueOf("4544"));
        // Shifts bind tighter than multiplication and addition, so 1+2<<3 evaluates as 1+(2<<3) =
        // 17.
        optr.put(">>", Integer.valueOf("5352"));
        optr.put("<<", Integer.valueOf("5352"));
    }

    /**
     * Read position in keys for readNextKey; eval resets it to 0 so the same token list can be
     * evaluated again.
     */
    private int index = 0;
    /**
     * Tokens from createExpressionKeys, built once per instance and always ending in "#".
     */
    private List<String> keys = new ArrayList<String>(50);

    /**
     * Named values, filled by putParam or setParams and also written by getValue, which caches
     * each IParameter answer, null included, under the operand's text so later lookups, in this
     * and later eval calls, skip the parameter.
     */
    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * The operator stack holds operator strings; the operand stack holds token strings and results
     * of operate, which are BigDecimal values or quoted Strings.
     */
    private Stack<Object> optrStack = new Stack<Object>();
    private Stack<Object> opndStack = new Stack<Object>();
    /**
     * Number of decimal places kept by "/", rounded half up.
     */
    private int divScale = 2;
    /**
     * Fallback source for names that are neither numbers nor in params; when null, such a name
     * makes getValue throw.
     */
    private IParameter parameter = null;

    /**
     * To initialize parameter
     * @param key
     * @param value
     */
    public void putParam(String key, Object value)
    {
        // A null value is not stored, so the name is later looked up through parameter instead of
        // being taken as null.
        if (value != null)
        {
            if (value instanceof BigDecimal)
            {
                params.put(key, value);
            }
            else if (value instanceof Double)
            {
                // Taken through its decimal text, so 0.1 is stored as 0.1 and not as its exact
                // binary value.
                params.put(key, BigDecimal.valueOf(((Double)value).doubleValue()));
            }
            else if (value instanceof Float)
            {
                // Float goes through its shortest decimal text, so 0.1f becomes 0.1 rather than
                // its widened binary value.
                params.put(key, new BigDecimal(value.toString()));
            }
            else if (value instanceof Integer)
            {
                params.put(key, new BigDecimal(((Integer)value).intValue()));
            }
            else if (value instanceof Long)
            {
                params.put(key, new BigDecimal(((Long)value).longValue()));
            }
            else if (value instanceof BigDecimal)
            {
                params.put(key, value);
            }
            else if (value instanceof BigInteger)
            {
                params.put(key, new BigDecimal((BigInteger)value));
            }
            else if (isString(value))
            {
                // Stored without its quotes, as literals and values from parameter are.
                params.put(key, ((String)value).substring(1, ((String)value).length() - 1));
            }
            else
            {
                // Any other type, including a String without surrounding quotes, must give numeric
                // text, else the BigDecimal constructor throws NumberFormatException.
                params.put(key, new BigDecimal(value.toString()));
            }
        }
    }

    /**
     * To initialize Map parameter
     * @param params
     */
    public void setParams(Map<String, Object> params)
    {
        // The given map itself becomes the store: values cached by getValue are written into the
        // caller's map, and its values are used unconverted, so a raw Integer placed here reaches
        // operate as an Integer and makes it throw.
        this.params = params;
    }

    /**
     * Construct expression
     * @param expression
     * @param parameter
     */
    public SimpleCalculate(String expression, IParameter parameter)
    {
        // Tokenizing happens here, once; eval only replays keys, so later changes to params affect
        // values but never the token list.
        this.parameter = parameter;
        // Every space is removed first, inside quoted literals too, so a literal written with a
        // space between a and b is read as ab.
        this.createExpressionKeys(new StringBuffer(expression.replaceAll(" ", "")));
    }

    /**
     * Construct expression
     * @param expression
     * @param parameter
     * @param divScale The scale of division
     */
    public SimpleCalculate(String expression, IParameter parameter, int divScale)
    {
        this.parameter = parameter;
        this.divScale = divScale;
        this.createExpressionKeys(new StringBuffer(expression.replaceAll(" ", "")));
    }

    /**
     * Construct expression
     * @param expression
     * @param parameter
     */
    public SimpleCalculate(StringBuffer expression, IParameter parameter)
    {
        this.parameter = parameter;
        // The StringBuffer is tokenized as given, without removing spaces, so a space stays part
        // of the operand token next to it, as "1 " in "1 + 2".
        this.createExpressionKeys(expression);
    }

    /**
     * Construct expression
     * @param expression
     * @param parameter
     * @param divScale The scale of division
     */
    public SimpleCalculate(StringBuffer expression, IParameter parameter, int divScale)
    {
        this.parameter = parameter;
        this.divScale = divScale;
        this.createExpressionKeys(expression);
    }

    /**
     * Get scale of division
     * @return
     */
    public int getDivScale()
    {
        return divScale;
    }

    /**
     * Set scale of division
     * @param divScale
     */
    public void setDivScale(int divScale)
    {
        this.divScale = divScale;
    }

    /**
     * To create expression keys
     * @param expression
     */
    private void createExpressionKeys(StringBuffer expression)
    {
        // Splits the text into operand and operator tokens in one left-to-right pass, using the
        // previous token to tell a unary minus from a binary one. For "-(a+b)*2" it gives (, 0, -,
        // (, a, +, b, ), ), *, 2, #.
        String str = "";
        String k, prev = null, tmp = null;
        int index = 0;
        int startIndex;
        int endIndex;
        // Bracket depth, and the depths whose closing ")" ends a negated bracket
        int depth = 0;
        List<Integer> negated = new ArrayList<Integer>();
        keys.clear();
        while (index < expression.length())
        {
            startIndex = index;
            endIndex = isFullOptr(index, expression);
            // No operator or quote starts here: the operand runs until the next operator, quote or
            // end of text, so "ab+1" yields ab now and + on the next pass.
            if (endIndex == -1)
            {
                while (endIndex == -1)
                {
                    // isFullOptr returns -2 at the end of the text, which also ends this loop.
                    endIndex = isFullOptr(++index, expression);
                }
                str = expression.substring(startIndex, index);
            }
            else if (endIndex == -2)
            {
                return;
            }
            else
            {
                // An operator, or a whole quoted literal with its quotes, which index now steps
                // past.
                str = expression.substring(index, endIndex);
                index = endIndex;
            }

            // A "-" that opens the expression or follows an operator token other than ")" is held
            // in tmp and joined to the next token, so "2*-3" gives 2, *, -3.
            if (str.equals("-") && (isOptr(prev) && !")".equals(prev) || keys.isEmpty()))
            {
                // Nothing is added yet; the next token consumes the held "-", so in "1--2" the
                // first "-" is binary and the second becomes part of -2.
                tmp = str;
            }
            else if (tmp != null && str.equals("("))
            {
                // A held "-" before a bracket negates the whole bracket: "-(x)" becomes "(0-(x))".
                keys.add("(");
                keys.add("0");
                keys.add("-");
                keys.add(str);
                // Records this bracket's depth so only the ")" that closes it, and no inner one,
                // adds the extra ")" for the "(0-" opened here.
                negated.add(++depth);
                tmp = null;
            }
            else if (str.startsWith("!") && !str.startsWith("!=") && str.length() > 1)
            {
                // Because "!" alone is not in the operator table, "!a" arrives as one operand
                // token and becomes (0&|a), which is -1 when a equals 0 and 0 otherwise.
                if (tmp != null)
                {
                    // With a held minus the not is also negated: -!a becomes (0-(0&|a)), giving 1
                    // for a = 0.
                    keys.add("(");
                    keys.add("0");
                    keys.add("-");
                    keys.add("(");
                    keys.add("0");
                    keys.add("&|");
                    keys.add(str.substring(1, str.length()));
                    keys.add(")");
                    keys.add(")");
                }
                else
                {
                    keys.add("(");
                    keys.add("0");
                    keys.add("&|");
                    keys.add(str.substring(1, str.length()));
                    keys.add(")");
                }
                tmp = null;
            }
            else
            {
                if (str != null)
                {
                    if (tmp != null)
                    {
                        // The held minus is joined to the operand text, as "-3" or "-a"; getValue
                        // later parses or negates it.
                        k = new StringBuilder("-").append(str).toString();
                    }
                    else
                    {
                        k = str;
                    }
                    keys.add(k);
                    tmp = null;
                    if (str.equals("("))
                    {
                        depth++;
                    }
                    else if (str.equals(")"))
                    {
                        // List.remove(Object) removes one matching depth and reports whether it
                        // was present; Integer.valueOf makes the search go by value rather than by
                        // position.
                        if (negated.remove(Integer.valueOf(depth)))
                        {
                            keys.add(")");
                        }
                        depth--;
                    }
                }
            }
            // prev is set for every token, a held "-" included, which is what lets a second "-" in
            // a row be held as unary.
            prev = str;
        }
        // End marker that meets the "#" pushed by eval and stops evaluation.
        keys.add("#");
    }

    /**
     * To get end index of the operator or quoted string at index
     * @param index
     * @param expression
     * @return rtn = -1, no operator at index
     *         rtn = -2, end
     */
    private int isFullOptr(int index, StringBuffer expression)
    {
        // Returns the exclusive end of the operator or quoted literal starting at index, -1 when
        // neither starts there, -2 when index is past the end.
        int rtn;
        int i = 0;
        int p = 0; // position
        int expLen = expression.length();
        if (index >= expLen)
        {
            rtn = -2;
        }
        else
        {
            if (expression.charAt(index) == '"')
            {
                // indexOf gives -1 when no closing quote exists, so rtn is 0 exactly in that case.
                // For "ab" in quotes followed by +1, the closing quote is at 3 and rtn is 4.
                rtn = expression.indexOf("\"", index + 1) + 1;
                if (rtn == 0)
                {
                    throw new IllegalArgumentException("Be short of '\"'");
                }
            }
            else
            {
                // i = 0 tries two characters and i = 1 one character; near the end getRealLen
                // shortens the window to fit the text.
                p = getRealLen(index, expLen, i);
                String currStr = expression.substring(index, p);
                while (!isOptr(currStr) && i < optrLen)
                {
                    i++;
                    p = getRealLen(index, expLen, i);
                    currStr = expression.substring(index, p);
                }
                // i reaches optrLen only after the one-character try failed, when the window would
                // be empty.
                if (i == optrLen)
                {
                    rtn = -1;
                }
                else
                {
                    rtn = p;
                }
            }
        }
        return rtn;
    }

    /**
     * To get real length
     * @param index
     * @param len
     * @param i
     * @return
     */
    private int getRealLen(int index, int len, int i)
    {
        // Gives index + optrLen - i, or, when that passes len, the largest shorter end that fits,
        // by raising i; 0 when index is already at or past len. With len 5, index 4 and i 0: 6 >
        // 5, so i becomes 1 and the result is 5.
        int rtn = 0;
        if (index < len)
        {
            if (index + optrLen - i > len)
            {
                i++;
                rtn = getRealLen(index, len, i);
                if (rtn < 0)
                {
                    rtn = 0;
                }
            }
            else
            {
                rtn = index + optrLen - i;
            }
        }
        return rtn;
    }

    /**
     * Check for operator
     * @param key
     * @return
     */
    private boolean isOptr(String key)
    {
        return optr.containsKey(key);
    }

    /**
     * Judge operator priority
     * @param optr1
     * @param optr2
     * @return
     */
    private int precede(String optr1, String optr2)
    {
        // For top "*" (5150) and incoming "+" (4948): 51 > 48 gives IsBig, so the multiplication
        // is applied before "+" is pushed.
        int leftOptr = optr.get(optr1).intValue() / 100;
        int rightOptr = optr.get(optr2).intValue() % 100;
        if (leftOptr > rightOptr)
        {
            return IsBig;
        }
        else if (leftOptr < rightOptr)
        {
            return IsSmall;
        }
        return IsEqual;
    }

    /**
     * Evaluate expression
     * @return
     * @throws Exception
     */
    public Object eval() throws Exception
    {
        // Resetting index and both stacks lets one instance evaluate its token list any number of
        // times, with params changed in between.
        index = 0;
        optrStack.clear();
        opndStack.clear();
        optrStack.push("#");
        String w = this.readNextKey();
        String theta;
        Object a;
        Object b;
        int p;
        // For 1+2*3: 1 and 2 are pushed, "+" and "*" are pushed since each outranks what lies
        // below it, then "#" forces 2*3 = 6 and 1+6 = 7.
        while (w != null)
        {
            // Both ends of the token list have met, so every operator has been applied.
            if ("#".equals(w) && "#".equals(optrStack.getTop()))
            {
                break;
            }
            else
            {
                if (!isOptr(w))
                {
                    opndStack.push(w);
                    w = this.readNextKey();
                }
                else
                {
                    // After an IsBig reduction w is not advanced, so the same incoming operator is
                    // compared again with the new top.
                    p = precede((String)optrStack.getTop(), w);
                    if (IsSmall == p)
                    {
                        optrStack.push(w);
                        w = this.readNextKey();
                    }
                    else if (IsEqual == p)
                    {
                        // The matched "(" is popped and ")" is never pushed, leaving the bracketed
                        // value on the operand stack.
                        optrStack.pop();
                        w = this.readNextKey();
                    }
                    else if (p == IsBig)
                    {
                        // The right operand is popped first, so for 5-2 b is 2 and a is 5.
                        theta = (String)optrStack.pop();
                        b = opndStack.pop();
                        a = opndStack.pop();
                        opndStack.push(operate(a, theta, b));
                    }
                }
            }
        }
        // Operands not joined by an operator remain, as in "2(3)", which leaves both 2 and 3 on
        // the stack.
        if (opndStack.size() != 1)
        {
            throw new Exception("Missing operator");
        }
        // The last operand may still be a token such as a name or a quoted literal, so getValue
        // resolves it; a quoted result comes back without its quotes.
        return getValue(opndStack.getTop());
    }

    /**
     * Check for String type operand
     * @param key
     * @return
     */
    private boolean isString(Object key)
    {
        String k;
        if (key != null && key instanceof String)
        {
            k = (String)key;
            // At least two characters, so a lone quote character is not taken as an empty literal.
            if (k.length() >= 2 && k.endsWith("\"") && k.startsWith("\""))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Get operand value
     * @param key
     * @return
     * @throws Exception
     */
    private Object getValue(Object key) throws Exception
    {
        // Order: computed BigDecimal, quoted literal, the text "null", number text, cached name,
        // a negated name or node such as "-a", then parameter.
        if (key instanceof BigDecimal)
        {
            return key;
        }
        else if (isString(key))
        {
            String k = (String)key;
            return k.substring(1, k.length() - 1);
        }
        else if ("null".equals(key)) // null value
        {
            return null;
        }
        else if (key instanceof String)
        {
            try
            {
                // Number text, including a joined minus such as "-3".
                return new BigDecimal((String)key);
            }
            catch (Exception e)
            {
                // params is searched only after the number parse fails, so a parameter named with
                // numeric text is never used.
                if (!params.isEmpty() && params.containsKey(key))
                {
                    return params.get(key);
                }
                // A unary minus joined to a name or a computed node, such as "-a" or "-_0_"
                if (((String)key).length() > 1 && ((String)key).startsWith("-"))
                {
                    // For "-a" with a = 2, getValue("a") gives 2 and the result is -2; an inner
                    // value that is not a BigDecimal makes the cast throw ClassCastException.
                    return ((BigDecimal)getValue(((String)key).substring(1))).negate();
                }
            }
        }
        if (parameter != null)
        {
            Object rtn = this.convert(parameter.getParam((String)key));
            // The converted answer, null included, is cached under the name, so parameter is asked
            // at most once per name while params keeps it.
            params.put(key.toString(), rtn);
            return rtn;
        }
        else
        {
            throw new Exception(new StringBuilder("Syntax error on token ").append(key).toString());
        }
    }

    /**
     * Type conversion
     * @param value
     * @return
     */
    protected Object convert(Object value)
    {
        // Brings a parameter answer to the types operate handles: BigDecimal, String or null. A
        // String is returned unchanged, without quote stripping, so it is used as plain text.
        if (value != null)
        {
            if (value instanceof Double)
            {
                return BigDecimal.valueOf(((Double)value).doubleValue());
            }
            else if (value instanceof Float)
            {
                return new BigDecimal(value.toString());
            }
            else if (value instanceof Integer)
            {
                return new BigDecimal(((Integer)value).intValue());

            }
            else if (value instanceof Long)
            {
                return new BigDecimal(((Long)value).longValue());
            }
            else if (value instanceof BigDecimal)
            {
                return value;
            }
            else if (value instanceof BigInteger)
            {
                return new BigDecimal((BigInteger)value);
            }
            else if (value instanceof String)
            {
                return value;
            }
            // Other types must give numeric text, else NumberFormatException is thrown.
            return new BigDecimal(value.toString());
        }
        return null;
    }

    /**
     * To calculate operation when operand is BigDecimal type
     * @param va
     * @param theta
     * @param vb
     * @return
     * @throws Exception
     */
    private Object bigDecimalOperate(BigDecimal va, String theta, BigDecimal vb)
        throws Exception
    {
        Object rtn;

        if ("+".equals(theta))
        {
            rtn = va.add(vb);
        }
        else if ("-".equals(theta))
        {
            rtn = va.subtract(vb);
        }
        else if ("*".equals(theta))
        {
            rtn = va.multiply(vb);
        }
        else if ("/".equals(theta))
        {
            // With divScale 2, 2/3 gives 0.67 and 1/8 gives 0.13 (0.125 rounded half up); a zero
            // divisor throws ArithmeticException.
            rtn = va.divide(vb, this.divScale, BigDecimal.ROUND_HALF_UP);
        }
        else if ("%".equals(theta))
        {
            // Both sides are cut to int first, so 7.9 % 2.5 is 7 % 2 = 1; an int divisor of 0
            // throws ArithmeticException.
            rtn = new BigDecimal(va.intValue() % vb.intValue());
        }
        else if (">".equals(theta))
        {
            // True is encoded as -1 and false as 0, the convention every comparison and logic
            // branch in this method follows.
            if (va.compareTo(vb) == 1)
            { // true
                rtn = new BigDecimal("-1");
            }
            else
            {
                rtn = new BigDecimal("0");
            }
        }
        else if (">=".equals(theta))
        {
            if (va.compareTo(vb) == -1)
            { // false
                rtn = new BigDecimal("0");
            }
            else
            {
                rtn = new BigDecimal("-1");
            }
        }
        else if ("<".equals(theta))
        {
            if (va.compareTo(vb) == -1)
            { // true
                rtn = new BigDecimal("-1");
            }
            else
            {
                rtn = new BigDecimal("0");
            }
        }
        else if ("<=".equals(theta))
        {
            if (va.compareTo(vb) == 1)
            { // false
                rtn = new BigDecimal("0");
            }
            else
            {
                rtn = new BigDecimal("-1");
            }
        }
        else if ("==".equals(theta))
        {
            if (va.compareTo(vb) == 0)
            { // true
                rtn = new BigDecimal("-1");
            }
            else
            {
                rtn = new BigDecimal("0");
            }
        }
        else if ("!=".equals(theta))
        {
            if (va.compareTo(vb) == 0)
            { // false
                rtn = new BigDecimal("0");
            }
            else
            {
                rtn = new BigDecimal("-1");
            }
        }
        else if ("||".equals(theta))
        {
            // Any non-zero value counts as true; doubleValue serves only the zero test.
            if (va.doubleValue() == 0.0 && vb.doubleValue() == 0.0)
            { // false
                rtn = new BigDecimal("0");
            }
            else
            {
                rtn = new BigDecimal("-1");
            }
        }
        else if ("&&".equals(theta))
        {
            if (va.doubleValue() == 0.0 || vb.doubleValue() == 0.0)
            { // false
                rtn = new BigDecimal("0");
            }
            else
            {
                rtn = new BigDecimal("-1");
            }
        }
        else if ("&|".equals(theta))
        {
            // With a 0 on the left, as the tokenizer writes it, this turns a zero into -1 and
            // anything else into 0.
            if (va.compareTo(vb) == 0) // va == vb
            { // true
                rtn = new BigDecimal("-1");
            }
            else
            {
                rtn = new BigDecimal("0");
            }
        }
        else if ("|&".equals(theta))
        {
            if (va.compareTo(vb) == 0) // va == vb
            { // false
                rtn = new BigDecimal("0");
            }
            else
            {
                rtn = new BigDecimal("-1");
            }
        }
        else if (">>".equals(theta))
        {
            // Both sides go through long, dropping fractions; 20 >> 2 gives 5.
            rtn = new BigDecimal(va.longValue() >> (int)vb.longValue());
        }
        else if ("<<".equals(theta))
        {
            rtn = new BigDecimal(va.longValue() << (int)vb.longValue());
        }
        else
        {
            throw new Exception("Illegal arithmetic sign");
        }
        return rtn;
    }

    /**
     * To calculate operation when operand is String type
     * @param va
     * @param theta
     * @param vb
     * @return
     * @throws Exception
     */
    private Object stringOperate(String va, String theta, String vb) throws Exception
    {
        Object rtn;

        if ("+".equals(theta))
        {
            // Concatenation wraps the result in quotes again so getValue treats it as a literal:
            // "a" + "b" leaves the quoted ab on the stack and yields ab.
            rtn = new StringBuilder("\"").append(va).append(vb).append("\"").toString();
        }
        else if (">".equals(theta))
        {
            // String.compareTo orders by UTF-16 code units, so "B" sorts before "a".
            if (va.compareTo(vb) > 0)
            { // true
                rtn = new BigDecimal("-1");
            }
            else
            {
                rtn = new BigDecimal("0");
            }
        }
        else if (">=".equals(theta))
        {
            if (va.compareTo(vb) < 0)
            { // false
                rtn = new BigDecimal("0");
            }
            else
            {
                rtn = new BigDecimal("-1");
            }
        }
        else if ("<".equals(theta))
        {
            if (va.compareTo(vb) < 0)
            { // true
                rtn = new BigDecimal("-1");
            }
            else
            {
                rtn = new BigDecimal("0");
            }
        }
        else if ("<=".equals(theta))
        {
            if (va.compareTo(vb) > 0)
            { // false
                rtn = new BigDecimal("0");
            }
            else
            {
                rtn = new BigDecimal("-1");
            }
        }
        else if ("==".equals(theta))
        {
            if (va.compareTo(vb) == 0)
            { // true
                rtn = new BigDecimal("-1");
            }
            else
            {
                rtn = new BigDecimal("0");
            }
        }
        else if ("!=".equals(theta))
        {
            if (va.compareTo(vb) == 0)
            { // false
                rtn = new BigDecimal("0");
            }
            else
            {
                rtn = new BigDecimal("-1");
            }
        }
        else
        {
            throw new Exception("Illegal arithmetic sign");
        }
        return rtn;
    }

    /**
     * To calculate operation when operand is BigDecimal and String type
     * @param va
     * @param theta
     * @param vb
     * @return
     * @throws Exception
     */
    private Object stringOperate(BigDecimal va, String theta, String vb) throws Exception
    {
        Object rtn;

        // A number never equals a string: == gives 0 and != gives -1 without looking at the
        // values, and + or any ordering operator throws a syntax error.
        if ("==".equals(theta))
        {
            rtn = new BigDecimal("0");
        }
        else if ("!=".equals(theta))
        {
            rtn = new BigDecimal("-1");
        }
        else
        {
            if (optr.containsKey(theta))
            {
                throw new Exception(new StringBuilder("Syntax error on token ").append(theta).toString());
            }
            throw new Exception("Illegal arithmetic sign");
        }
        return rtn;
    }

    /**
     * To calculate operation when operand is String and BigDecimal type
     * @param va
     * @param theta
     * @param vb
     * @return
     * @throws Exception
     */
    private Object stringOperate(String va, String theta, BigDecimal vb) throws Exception
    {
        Object rtn;

        // A string followed by a number concatenates through BigDecimal.toString: "x" + 1.50 gives
        // x1.50.
        if ("+".equals(theta))
        {
            rtn = new StringBuilder("\"").append(va).append(vb).append("\"").toString();
        }
        else if ("==".equals(theta))
        {
            rtn = new BigDecimal("0");
        }
        else if ("!=".equals(theta))
        {
            rtn = new BigDecimal("-1");
        }
        else
        {
            if (optr.containsKey(theta))
            {
                throw new Exception(new StringBuilder("Syntax error on token ").append(theta).toString());
            }
            throw new Exception("Illegal arithmetic sign");
        }
        return rtn;
    }

    /**
     * To calculate operation when operands are all null
     * @param theta
     * @return
     * @throws Exception
     */
    private Object nullOperate(String theta) throws Exception
    {
        Object rtn;

        if ("+".equals(theta))
        {
            // StringBuilder writes a null String as the text null, so null+null gives the literal
            // nullnull.
            rtn = new StringBuilder("\"").append((String)null).append((String)null).append("\"").toString();
        }
        else if (">".equals(theta))
        {
            // Two nulls count as equal: ==, >= and <= are true, > and < false.
            rtn = new BigDecimal("0");
        }
        else if (">=".equals(theta))
        {
            rtn = new BigDecimal("-1");
        }
        else if ("<".equals(theta))
        {
            rtn = new BigDecimal("0");
        }
        else if ("<=".equals(theta))
        {
            rtn = new BigDecimal("-1");
        }
        else if ("==".equals(theta))
        {
            rtn = new BigDecimal("-1");
        }
        else if ("!=".equals(theta))
        {
            rtn = new BigDecimal("0");
        }
        else
        {
            if (optr.containsKey(theta))
            {
                throw new Exception(new StringBuilder("Syntax error on token ").append(theta).toString());
            }
            throw new Exception("Illegal arithmetic sign");
        }
        return rtn;
    }

    /**
     * To calculate operation when operand is BigDecimal and null type
     * @param va
     * @param theta
     * @return
     * @throws Exception
     */
    private Object nullOperate(BigDecimal va, String theta) throws Exception
    {
        Object rtn;

        // A number on the left of null counts as greater: > and >= are true.
        if (">".equals(theta))
        {
            rtn = new BigDecimal("-1");
        }
        else if (">=".equals(theta))
        {
            rtn = new BigDecimal("-1");
        }
        else if ("<".equals(theta))
        {
            rtn = new BigDecimal("0");
        }
        else if ("<=".equals(theta))
        {
            rtn = new BigDecimal("0");
        }
        else if ("==".equals(theta))
        {
            rtn = new BigDecimal("0");
        }
        else if ("!=".equals(theta))
        {
            rtn = new BigDecimal("-1");
        }
        else
        {
            if (optr.containsKey(theta))
            {
                throw new Exception(new StringBuilder("Syntax error on token ").append(theta).toString());
            }
            throw new Exception("Illegal arithmetic sign");
        }
        return rtn;
    }

    /**
     * To calculate operation when operand is null and BigDecimal type
     * @param theta
     * @param vb
     * @return
     * @throws Exception
     */
    private Object nullOperate(String theta, BigDecimal vb) throws Exception
    {
        Object rtn;

        if ("+".equals(theta))
        {
            // null+3 gives the literal null3.
            rtn = new StringBuilder("\"").append((String)null).append(vb).append("\"").toString();
        }
        else if (">".equals(theta))
        {
            // A null on the left of a number counts as smaller: < and <= are true.
            rtn = new BigDecimal("0");
        }
        else if (">=".equals(theta))
        {
            rtn = new BigDecimal("0");
        }
        else if ("<".equals(theta))
        {
            rtn = new BigDecimal("-1");
        }
        else if ("<=".equals(theta))
        {
            rtn = new BigDecimal("-1");
        }
        else if ("==".equals(theta))
        {
            rtn = new BigDecimal("0");
        }
        else if ("!=".equals(theta))
        {
            rtn = new BigDecimal("-1");
        }
        else
        {
            if (optr.containsKey(theta))
            {
                throw new Exception(new StringBuilder("Syntax error on token ").append(theta).toString());
            }
            throw new Exception("Illegal arithmetic sign");
        }
        return rtn;
    }

    /**
     * To calculate operation when operand is null and String type
     * @param theta
     * @param vb
     * @return
     * @throws Exception
     */
    private Object null2Operate(String theta, String vb) throws Exception
    {
        Object rtn;

        // null + "x" gives the literal nullx; for ordering, null on the left of a string makes >
        // and >= true.
        if ("+".equals(theta))
        {
            rtn = new StringBuilder("\"").append((String)null).append(vb).append("\"").toString();
        }
        else if (">".equals(theta))
        {
            rtn = new BigDecimal("-1");
        }
        else if (">=".equals(theta))
        {
            rtn = new BigDecimal("-1");
        }
        else if ("<".equals(theta))
        {
            rtn = new BigDecimal("0");
        }
        else if ("<=".equals(theta))
        {
            rtn = new BigDecimal("0");
        }
        else if ("==".equals(theta))
        {
            rtn = new BigDecimal("0");
        }
        else if ("!=".equals(theta))
        {
            rtn = new BigDecimal("-1");
        }
        else
        {
            if (optr.containsKey(theta))
            {
                throw new Exception(new StringBuilder("Syntax error on token ").append(theta).toString());
            }
            throw new Exception("Illegal arithmetic sign");
        }
        return rtn;
    }

    /**
     * To calculate operation when operand is String and null type
     * @param va
     * @param theta
     * @return
     * @throws Exception
     */
    private Object nullOperate(String va, String theta) throws Exception
    {
        Object rtn;

        // A string on the left of null makes > and >= true, and "x" + null gives xnull.
        if ("+".equals(theta))
        {
            rtn = new StringBuilder("\"").append(va).append((String)null).append("\"").toString();
        }
        else if (">".equals(theta))
        {
            rtn = new BigDecimal("-1");
        }
        else if (">=".equals(theta))
        {
            rtn = new BigDecimal("-1");
        }
        else if ("<".equals(theta))
        {
            rtn = new BigDecimal("0");
        }
        else if ("<=".equals(theta))
        {
            rtn = new BigDecimal("0");
        }
        else if ("==".equals(theta))
        {
            rtn = new BigDecimal("0");
        }
        else if ("!=".equals(theta))
        {
            rtn = new BigDecimal("-1");
        }
        else
        {
            if (optr.containsKey(theta))
            {
                throw new Exception(new StringBuilder("Syntax error on token ").append(theta).toString());
            }
            throw new Exception("Illegal arithmetic sign");
        }
        return rtn;
    }

    /**
     * To calculate simple operation where operand is general
     * @param a
     * @param theta
     * @param b
     * @return
     * @throws Exception
     */
    private Object operate(Object a, String theta, Object b) throws Exception
    {
        Object rtn;

        // Both operands are resolved first, left then right, so a name is looked up and cached
        // even when the operator then throws.
        Object oa = getValue(a);
        Object ob = getValue(b);

        // Dispatch on whether each side is null, a BigDecimal or a String; any other type, such as
        // a raw Integer stored through setParams, throws.
        if (oa == null)
        {
            if (ob == null)
            {
                rtn = nullOperate(theta);
            }
            else if (ob instanceof BigDecimal)
            {
                rtn = nullOperate(theta, (BigDecimal)ob);
            }
            else if (ob instanceof String)
            {
                rtn = null2Operate(theta, (String)ob);
            }
            else
            {
                throw new Exception("Illegal arithmetic sign");
            }
        }
        else if (oa instanceof BigDecimal)
        {
            if (ob == null)
            {
                rtn = nullOperate((BigDecimal)oa, theta);
            }
            else if (ob instanceof BigDecimal)
            {
                rtn = bigDecimalOperate((BigDecimal)oa, theta, (BigDecimal)ob);
            }
            else if (ob instanceof String)
            {
                rtn = stringOperate((BigDecimal)oa, theta, (String)ob);
            }
            else
            {
                throw new Exception("Illegal arithmetic sign");
            }
        }
        else if (oa instanceof String)
        {
            if (ob == null)
            {
                rtn = nullOperate((String)oa, theta);
            }
            else if (ob instanceof BigDecimal)
            {
                rtn = stringOperate((String)oa, theta, (BigDecimal)ob);
            }
            else if (ob instanceof String)
            {
                rtn = stringOperate((String)oa, theta, (String)ob);
            }
            else
            {
                throw new Exception("Illegal arithmetic sign");
            }
        }
        else
        {
            throw new Exception("Illegal arithmetic sign");
        }

        return rtn;
    }

    /**
     * Read next key
     * @return
     */
    private String readNextKey()
    {
        // null past the end; eval normally stops at "#" before reaching this.
        if (index >= keys.size())
        {
            return null;
        }
        return keys.get(index++);
    }
}
