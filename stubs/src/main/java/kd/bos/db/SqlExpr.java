/*
 * Stand-in for the host platform: turns the platform's expressions ("case when a is null then b
 * end", "x != 0", dotted column names) into H2 SQL, letting the caller name each identifier.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlExpr {

    private static final Pattern TOKEN = Pattern.compile(
            "\\s+|'(?:[^']|'')*'|\\d+(?:\\.\\d+)?|[\\p{L}_][\\p{L}\\w.]*|!=|<>|<=|>=|.");
    private static final Set<String> KEYWORDS = Set.of("case", "when", "then", "else", "end", "and", "or", "not",
            "null", "is", "true", "false", "in", "like", "between", "asc", "desc");

    public static String translate(String expr, Function<String, String> identifier) {
        List<String> tokens = tokens(expr);
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            String token = tokens.get(i);
            String next = next(tokens, i);
            if (isIdentifier(token) && !KEYWORDS.contains(token.toLowerCase()) && !"(".equals(next)) {
                sql.append(identifier.apply(token));
            } else {
                sql.append(token);
            }
        }
        return sql.toString();
    }

    /** Splits "expr alias" into {expr, name}; a lone identifier names itself. */
    public static String[] splitAlias(String item) {
        String text = item.trim();
        List<String> tokens = tokens(text);
        tokens.removeIf(t -> t.isBlank());
        String last = tokens.get(tokens.size() - 1);
        if (tokens.size() > 1 && isIdentifier(last) && !KEYWORDS.contains(last.toLowerCase())) {
            return new String[] { text.substring(0, text.length() - last.length()).trim(), last };
        }
        return new String[] { text, text };
    }

    private static String next(List<String> tokens, int i) {
        for (int k = i + 1; k < tokens.size(); k++) {
            if (!tokens.get(k).isBlank()) {
                return tokens.get(k);
            }
        }
        return null;
    }

    private static boolean isIdentifier(String token) {
        return Character.isLetter(token.charAt(0)) || token.charAt(0) == '_';
    }

    private static List<String> tokens(String expr) {
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(expr);
        while (m.find()) {
            tokens.add(m.group());
        }
        return tokens;
    }
}
