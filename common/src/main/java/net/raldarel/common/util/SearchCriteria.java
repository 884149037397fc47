package net.raldarel.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a criteria query: a property name, one or two values and the kind of restriction,
 * order or projection that HibernateUtil builds from them. DISJUNCTION entries hold their parts
 * in subCriterias.
 */
public class SearchCriteria {
	private String name;
	private Object value1;
	private Object value2;
	private searchTypes searchType;
	private List<SearchCriteria> subCriterias;

	public SearchCriteria(String name, Object value1, searchTypes searchType) {
		this.name = name;
		this.value1 = value1;
		this.searchType = searchType;
	}

	public SearchCriteria(String name, Object value1, Object value2, searchTypes searchType) {
		this(name, value1, searchType);
		this.value2 = value2;
	}

	public String getName() {
		return name;
	}

	public Object getValue1() {
		return value1;
	}

	public Object getValue2() {
		return value2;
	}

	public searchTypes getSearchType() {
		return searchType;
	}

	public List<SearchCriteria> getSubCriterias() {
		if (subCriterias == null) {
			subCriterias = new ArrayList<SearchCriteria>();
		}
		return subCriterias;
	}

	public enum searchTypes {
		ORDER_BY, MAX_RESULTS, ALIAS, ALIAS_LEFT, PROJECTION, DISTINCT_PROJECTION, COUNT, COUNT_AS,
		DISTINCT_COUNT, GROUP, MAX, MIN, SUM, SQL_PROJECTION, DATE, EQUALITY, INEQUALITY,
		EQUALS_IGNORE_CASE, LIKE, IN, NULL, NOT_NULL, NOT_IN, OR, AND, IS_EMPTY, GREATER_THAN,
		GREATER_THAN_EQUAL, LESS_THAN, LESS_THAN_EQUAL, SQl_RESTRICTION, DISJUNCTION
	}
}
