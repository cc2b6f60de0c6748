package com.bratavio.java.common;

public class WhereClauseBuilder {
	public static final String buildWhereClause(String... args) {
		int l = args.length;
		if (l <= 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder(32 * l);
		sb.append(args[0]);
		sb.append("=?");
		for (int i = 1; i < l; i++) {
			String arg = args[i];
			sb.append(" AND ");
			sb.append(arg);
			sb.append("=?");
		}
		return sb.toString();
	}
}
