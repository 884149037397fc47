/*
 * Builds and caches Hibernate SessionFactory instances per pool, and turns lists of SearchCriteria
 * into Hibernate Criteria queries. getSessionFactory loads a classpath config file named after the
 * pool. It can override the connection URL, fills in a missing password from PasswordManager, and
 * stores the built factory in a map shared by every caller under a lock on that map.
 * generateHibernateQueryString creates a Criteria and passes the list to addConstraints.
 * addConstraints applies ordering, row limits, aliases and projections itself and sends every
 * other type to getCriterion for a restriction. getDateQuery formats a pair of dates as a
 * comma-separated day range.
 */
package net.raldarel.common.util;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.raldarel.common.util.SearchCriteria.searchTypes;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.Type;

/**
 * An utility class that provides static methods to access
 * SessionFactory that can be used to get a hibernate session for performing
 * database operations. This class is a utility class and hence private
 * constructor.
 *
 */
public class HibernateUtil {

    private final static Logger log = Logger.getLogger(HibernateUtil.class);

    // Cache of SessionFactory instances, keyed by pool name and optional connection URL;
    // access is synchronized on the map itself
    private static final Map<String, SessionFactory> sessionCache = new HashMap<String, SessionFactory>();

    public static final String CFG_PROP_BASE = "hibernate_cfg_location.";
    /**
     * getPoolConfigName joins the prefix, the pool name and the suffix, so pool "main" resolves to
     * "hibernate.cfg.main.xml".
     */
    public static final String CFG_PROP_DEFAULT_PREFIX = "hibernate.cfg.";
    public static final String CFG_PROP_DEFAULT_SUFFIX = ".xml";

    /**
     * getSessionFactory reads both keys from the loaded Configuration, and writes the password key
     * back when the file does not supply it.
     */
    private static final String PROPERTY_PASSWORD = "hibernate.connection.password";
    private static final String PROPERTY_USERNAME = "hibernate.connection.username";

    private HibernateUtil() {
    }

    /**
     * Returns the live map itself, so any caller that reads or changes it should also synchronize
     * on it, as getSessionFactory does.
     */
    public static Map<String, SessionFactory> getSessionCache() {
        return sessionCache;
    }

    //gets the name of the configuration file for the given pool
    public static String getPoolConfigName(String poolName) {
        // For example, poolName "reports" gives "hibernate.cfg.reports.xml", and a null poolName
        // gives "hibernate.cfg.null.xml".
        StringBuilder sb = new StringBuilder(HibernateUtil.CFG_PROP_DEFAULT_PREFIX);
        sb.append(poolName).append(HibernateUtil.CFG_PROP_DEFAULT_SUFFIX);

        return sb.toString();
    }

    /**
     * Provides the Hibernate SessionFactory instance for the given pool
     *
     * @param poolName
     * @param connectionUrl
     * @returns the persistent session factory object
     */
    public static SessionFactory getSessionFactory(String poolName, String connectionUrl) {
        try {
            // The check, build and store all happen under one lock, so two threads asking for the
            // same key cannot both build a factory; builds for different keys also wait on each
            // other.
            synchronized (sessionCache) {

                // Pool "main" with URL "jdbc:x" gives the key "main-jdbc:x", and with no URL it
                // gives just "main", so one pool used with different URLs gets a separate factory
                // for each URL.
                String sessionCacheKey = (connectionUrl != null) ? poolName + "-" + connectionUrl : poolName;

                // A factory is built only on the first request for a key. If the build throws,
                // nothing is stored, so the next call for that key tries again.
                if (sessionCache.get(sessionCacheKey) == null) {

                    String location = getPoolConfigName(poolName);

                    String username = null;
                    String password = null;

                    Configuration configuration = null;
                    try {
                        // AnnotationConfiguration is tried first, and plain Configuration reads
                        // the same resource only when that class cannot be loaded. A
                        // HibernateException is logged here, rethrown, and then wrapped by the
                        // outer catch.
                        configuration = new AnnotationConfiguration().configure(Thread.currentThread().getContextClassLoader().getResource(location));
                    } catch (NoClassDefFoundError e) {
                        configuration = new Configuration().configure(Thread.currentThread().getContextClassLoader().getResource(location));
                    } catch (HibernateException e) {
                       log.error("", e);
                       throw e;
                    }

                    // The URL is set after the file is loaded and before the build, so it replaces
                    // any URL given in the file.
                    if (connectionUrl != null) {
                        configuration.setProperty("hibernate.connection.url", connectionUrl);
                    }

                    // The username is read after the URL override, and it becomes the lookup key
                    // for the password map below.
                    username = configuration.getProperty(HibernateUtil.PROPERTY_USERNAME);
                    password = configuration.getProperty(HibernateUtil.PROPERTY_PASSWORD);

                    //if the password wasn't found in the hibernate config file then attempt to get it from
                    //the password manager
                    if (password == null) {
                        // The password is looked up in the credentials map by the username from
                        // the config file.
                        password = PasswordManager.getInstance().getDatabaseCredentials().get(username);

                        //adds the password to the config
                        configuration.setProperty(HibernateUtil.PROPERTY_PASSWORD, password);
                    }

                    // Building the factory is the costly step and runs while the lock is held;
                    // only a factory that was built without an exception reaches the cache.
                    sessionCache.put(sessionCacheKey, configuration.buildSessionFactory());
                }
                return sessionCache.get(sessionCacheKey);
            }
        } catch (HibernateException e) {
            // Wrapping the failure in ExceptionInInitializerError turns it into an Error, which a
            // caller's catch of Exception will not catch.
            HibernateUtil.log.error("SessionFactory creation failed for " + poolName, e);
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Builds a Criteria for the given entity class from the list of
     * search constraints. Returns null when no class is given, and a
     * plain criteria without constraints when the list is null.
     */
    public static Criteria generateHibernateQueryString(Class className, List<SearchCriteria> constraints, Session session) {
        Criteria crit;

        if (className == null) {
            return null;
        }

        crit = session.createCriteria(className);
        if (constraints == null) {
            return crit;
        }

        // This is set only when a list is given, even an empty one. It folds duplicate root
        // entities, such as those produced by joins through aliases, into one result each.
        crit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);

        addConstraints(crit, constraints);

        return crit;
    }

    /**
     * Walks the list in order and skips any entry whose name is null or empty or whose value1 is
     * null. Types such as NULL or IS_EMPTY therefore still need some non-null value1 to take
     * effect. ORDER_BY entries are added in list order, so the first one is the primary sort.
     */
    private static void addConstraints(Criteria crit, List<SearchCriteria> constraints) {
        ProjectionList projectionList = null;
        for (int i = 0; i < constraints.size(); i++) {
            SearchCriteria searchCriteria = constraints.get(i);

            if (searchCriteria.getName() != null && searchCriteria.getName().length() != 0 && searchCriteria.getValue1() != null) {
                if (searchCriteria.getSearchType().equals(searchTypes.ORDER_BY)) {

                    // Only the exact string "ASC" sorts ascending; any other value, such as "asc"
                    // or "DESC", sorts descending.
                    if ("ASC".equals(searchCriteria.getValue1())) {
                        crit.addOrder(Order.asc(searchCriteria.getName()));
                    } else {
                        crit.addOrder(Order.desc(searchCriteria.getName()));
                    }
                } else if (searchCriteria.getSearchType().equals(searchTypes.MAX_RESULTS)) {
                    // value1 must be an Integer, or the cast throws ClassCastException.
                    int maxResults = (Integer) searchCriteria.getValue1();
                    crit.setMaxResults(maxResults);
                } else if (searchCriteria.getSearchType().equals(searchTypes.ALIAS)) {
                    // name is the association path and value1 the alias, which later entries in
                    // the list can use in their property names.
                    crit.createAlias(searchCriteria.getName(),(String) searchCriteria.getValue1());
                } else if (searchCriteria.getSearchType().equals(searchTypes.ALIAS_LEFT)) {
                    // A left outer join keeps root rows that have no associated row, which the
                    // inner-join alias above would drop.
                    crit.createAlias(searchCriteria.getName(), (String)searchCriteria.getValue1(), CriteriaSpecification.LEFT_JOIN);
                } else if (searchCriteria.getSearchType().equals(searchTypes.PROJECTION)) {
                    // Every projection type shares this one list, created on first use, so the
                    // projections from all entries end up in a single select.
                    if (projectionList == null) {
                        projectionList = Projections.projectionList();
                    }
                    projectionList.add(Projections.property(searchCriteria.getName()));
                } else if (searchCriteria.getSearchType().equals(searchTypes.DISTINCT_PROJECTION)) {
                    if (projectionList == null) {
                        projectionList = Projections.projectionList();
                    }
                    projectionList.add(Projections.distinct(Projections.property(searchCriteria.getName())));
                } else if (searchCriteria.getSearchType().equals(searchTypes.COUNT)) {
                    if (projectionList == null) {
                        projectionList = Projections.projectionList();
                    }
                    projectionList.add(Projections.rowCount());
                } else if (searchCriteria.getSearchType().equals(searchTypes.COUNT_AS)) {
                    if (projectionList == null) {
                        projectionList = Projections.projectionList();
                    }
                    // The alias is the property name plus "Count", so "orders" becomes
                    // "ordersCount".
                    projectionList.add(Projections.count(searchCriteria.getName()).as(searchCriteria.getName() + "Count"));
                } else if (searchCriteria.getSearchType().equals(searchTypes.DISTINCT_COUNT)) {
                    if (projectionList == null) {
                        projectionList = Projections.projectionList();
                    }
                    projectionList.add(Projections.countDistinct(searchCriteria.getName()).as(searchCriteria.getName() + "Count"));
                } else if (searchCriteria.getSearchType().equals(searchTypes.GROUP)) {
                    if (projectionList == null) {
                        projectionList = Projections.projectionList();
                    }
                    projectionList.add(Projections.groupProperty(searchCriteria.getName()));
                } else if (searchCriteria.getSearchType().equals(searchTypes.MAX)) {
                    if (projectionList == null) {
                        projectionList = Projections.projectionList();
                    }
                    projectionList.add(Projections.max(searchCriteria.getName()));
                } else if (searchCriteria.getSearchType().equals(searchTypes.MIN)) {
                    if (projectionList == null) {
                        projectionList = Projections.projectionList();
                    }
                    projectionList.add(Projections.min(searchCriteria.getName()));
                } else if (searchCriteria.getSearchType().equals(searchTypes.SUM)) {
                    if (projectionList == null) {
                        projectionList = Projections.projectionList();
                    }
                    projectionList.add(Projections.sum(searchCriteria.getName()));
                } else if (searchCriteria.getSearchType().equals(searchTypes.SQL_PROJECTION)) {
                    if (projectionList == null) {
                        projectionList = Projections.projectionList();
                    }
                    // Here name holds the SQL fragment, value1 must be a String[] of column
                    // aliases, and value2 a Type[] of result types.
                    projectionList.add(Projections.sqlProjection(searchCriteria.getName(), (String[]) searchCriteria.getValue1(), (Type[]) searchCriteria.getValue2()));
                } else {
                    // Types not handled above become restrictions; getCriterion returns null for a
                    // type it does not know, and that entry is dropped.
                    Criterion criterion = getCriterion(searchCriteria);
                    if (criterion != null) {
                        crit.add(criterion);
                    }
                }
            }
        }

        if (projectionList != null) {
            // The projection is set once after the loop, with every collected projection, so the
            // query returns the projected values instead of entities.
            crit.setProjection(projectionList);
        }
    }

    /**
     * This maps one restriction type to a Criterion and returns null for any type it does not
     * handle; addConstraints skips a null result at the top level. Nested entries reached through OR,
     * AND or DISJUNCTION are not checked for a name or value1.
     */
    private static Criterion getCriterion(SearchCriteria searchCriteria) {
        Criterion criterion;
        if (searchCriteria.getSearchType().equals(searchTypes.DATE)) {
            // value1 and value2 are the lower and upper bounds, both inclusive.
            criterion = Restrictions.between(searchCriteria.getName(), searchCriteria.getValue1(), searchCriteria.getValue2());
        } else if (searchCriteria.getSearchType().equals(searchTypes.EQUALITY)) {
            criterion = Restrictions.eq(searchCriteria.getName(), searchCriteria.getValue1());
        } else if (searchCriteria.getSearchType().equals(searchTypes.INEQUALITY)) {
            criterion = Restrictions.ne(searchCriteria.getName(), searchCriteria.getValue1());
        } else if (searchCriteria.getSearchType().equals(searchTypes.EQUALS_IGNORE_CASE)) {
            // The value is passed without added wildcards, so any % or _ inside it still matches
            // as a pattern character.
            criterion = Restrictions.ilike(searchCriteria.getName(), searchCriteria.getValue1());
        } else if (searchCriteria.getSearchType().equals(searchTypes.LIKE)) {
            // The value is wrapped on both sides, so "smi" becomes "%smi%" and matches any text
            // containing it, regardless of case.
            criterion = Restrictions.ilike(searchCriteria.getName(), ("%" + searchCriteria.getValue1() + "%"));
        } else if (searchCriteria.getSearchType().equals(searchTypes.IN)) {
            // value1 must be a Collection of the values to match.
            criterion = Restrictions.in(searchCriteria.getName(), (Collection) searchCriteria.getValue1());
        } else if (searchCriteria.getSearchType().equals(searchTypes.NULL)) {
            criterion = Restrictions.isNull(searchCriteria.getName());
        } else if (searchCriteria.getSearchType().equals(searchTypes.NOT_NULL)) {
            criterion = Restrictions.isNotNull(searchCriteria.getName());
        } else if (searchCriteria.getSearchType().equals(searchTypes.NOT_IN)) {
            criterion = Restrictions.not(Restrictions.in(searchCriteria.getName(), (Collection) searchCriteria.getValue1()));
        } else if (searchCriteria.getSearchType().equals(searchTypes.OR)) {
            // value1 and value2 each hold a nested SearchCriteria that is resolved by recursion,
            // so nesting can go to any depth, for example an OR of an EQUALITY and an AND.
            criterion = Restrictions.or(getCriterion((SearchCriteria) searchCriteria.getValue1()), getCriterion((SearchCriteria) searchCriteria.getValue2()));
        } else if (searchCriteria.getSearchType().equals(searchTypes.AND)) {
            criterion = Restrictions.and(getCriterion((SearchCriteria) searchCriteria.getValue1()), getCriterion((SearchCriteria) searchCriteria.getValue2()));
        } else if (searchCriteria.getSearchType().equals(searchTypes.IS_EMPTY)) {
            criterion = Restrictions.isEmpty(searchCriteria.getName());
        } else if (searchCriteria.getSearchType().equals(searchTypes.GREATER_THAN)) {
            criterion = Restrictions.gt(searchCriteria.getName(), searchCriteria.getValue1());

        } else if (searchCriteria.getSearchType().equals(searchTypes.GREATER_THAN_EQUAL)) {
            criterion = Restrictions.ge(searchCriteria.getName(), searchCriteria.getValue1());
        } else if (searchCriteria.getSearchType().equals(searchTypes.LESS_THAN)) {
            criterion = Restrictions.lt(searchCriteria.getName(), searchCriteria.getValue1());
        } else if (searchCriteria.getSearchType().equals(searchTypes.LESS_THAN_EQUAL)) {
            criterion = Restrictions.le(searchCriteria.getName(), searchCriteria.getValue1());
        } else if (searchCriteria.getSearchType().equals(searchTypes.SQl_RESTRICTION)) {
            // The SQL text comes from value1, and name is used only to pass the filter in
            // addConstraints.
            criterion = Restrictions.sqlRestriction((String) searchCriteria.getValue1());
        } else if (searchCriteria.getSearchType().equals(searchTypes.DISJUNCTION)) {
            // Each sub-criteria is resolved recursively and ORed together; an empty sub-list gives
            // an empty disjunction.
            Disjunction disjunction = Restrictions.disjunction();
            for (SearchCriteria subCriteria : searchCriteria.getSubCriterias()) {
                disjunction.add(getCriterion(subCriteria));
            }
            criterion = disjunction;
        } else {
            // A null result tells addConstraints to skip the entry.
            criterion = null;
        }

        return criterion;
    }

    // Builds a "start 00:00:00,end 23:59:59" range; a missing bound uses the other date for both ends
    public static String getDateQuery(Date rangeStartDate, Date rangeEndDate) {
        // Only when both bounds are missing is there no range, and null is returned.
        if (rangeStartDate == null && rangeEndDate == null) {
            return null;
        }

        StringBuilder queryString = new StringBuilder();

        // The formatter uses the default time zone and is created on each call, so it is never
        // shared between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateString;
        if (rangeStartDate == null) {
            // With only an end date, that single day is covered from midnight to 23:59:59.
            dateString = dateFormat.format(rangeEndDate);

            queryString.append(dateString + " 00:00:00" + "," + dateString + " 23:59:59");
        } else if (rangeEndDate == null) {
            dateString = dateFormat.format(rangeStartDate);

            queryString.append(dateString + " 00:00:00" + "," + dateString + " 23:59:59");
        } else {
            String startDateString = dateFormat.format(rangeStartDate);
            String endDateString = dateFormat.format(rangeEndDate);

            // Neither date is checked against the other, so a start later than the end still gives
            // a range string.
            queryString.append(
                    startDateString + " 00:00:00" + "," +
                    endDateString + " 23:59:59");
        }

        return queryString.toString();
    }

}
