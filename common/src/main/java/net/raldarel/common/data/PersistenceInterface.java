package net.raldarel.common.data;

import java.util.List;

import net.raldarel.common.util.HibernateUtil;
import net.raldarel.common.util.SearchCriteria;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;

/**
 * An Interface for interacting with a configured pool.
 * It maintains a single database session and allows multiple method invocations
 * to be linked within that single session
 * It also supplies the developer with the Session
 *
 */
public class PersistenceInterface {
	private static Logger log = Logger.getLogger(PersistenceInterface.class);
	
	protected Session sess;

	public PersistenceInterface(String pool){
		this(pool, null);
	}
	/**
	 * Creates a session based upon the configured value from the HibernateUtil
	 *
	 * @param pool - the database pool name for all save and retrieval actions
	 */
	public PersistenceInterface(String pool, String connectionUrl){
		try {
			this.sess = HibernateUtil.getSessionFactory(pool, connectionUrl).openSession();
			sess.beginTransaction();
		} catch (Exception e) {
			log.error(e, e);
			throw e;
		}	
	}
	
	/**
	 * Retrieves the current session and it can be manipulated by the developer
	 *
	 * @return - the active session
	 */
	public Session getSession(){
		return this.sess;
	}
	
	/**
	 * Commits and closes the session created when the class was constructed
	 *
	 * @return - indicates success of the close
	 */
	public boolean close(){
		boolean success = false;
		try {
			if(this.sess != null && this.sess.isOpen()){
				this.sess.flush();
				this.sess.getTransaction().commit();
				this.sess.close();
			}
			success = true;
		} catch (Exception e) {
			log.error(e, e);
			if (this.sess.getTransaction().isActive()) {
				this.sess.getTransaction().rollback();
			}
		} finally {
			if (this.sess != null && this.sess.isOpen()) {
				this.sess.close();
			}
		}
		return success;
	}
	
	/**
	 * Flushes the current session
	 *
	 * @return - indicates success of the flush
	 */
	public boolean flush(){
		boolean success = false;
		try {
			if(this.sess != null && this.sess.isOpen()){
				this.sess.flush();
			}
			success = true;
		} catch (Exception e) {
			log.error(e, e);
		}
		return success;
	}
	
	/**
	 * Persists a new entity
	 *
	 * @param object - the object to save
	 * @return - indicates the success of the save
	 */
	public boolean save(Object object){
		boolean success = false;
		try {
			sess.save(object);
			success = true;
		} catch (HibernateException e) {
			log.error(e, e);
			sess.getTransaction().rollback();
		}
		
		return success;
	}
	
	/**
	 * Updates an existing persisted entity
	 *
	 * @param object - the object to save
	 * @return - indicates the success of the save
	 */
	public boolean update(Object object){
		boolean success = false;
		try {
			sess.update(object);
			success = true;
		} catch (HibernateException e) {
			log.error(e, e);
			sess.getTransaction().rollback();
		}
		
		return success;
	}
	
	/**
	 * Deletes an existing persisted entity
	 *
	 * @param object - the object to delete
	 * @return - indicates the success of the deletion
	 */
	public boolean delete(Object object){
		boolean success = false;
		try {
			sess.delete(object);
			success = true;
		} catch (HibernateException e) {
			log.error(e, e);
			sess.getTransaction().rollback();
		}
		
		return success;
	}
	
	/**
	 * Searches for an entity by of class @param className with specified criteria <code>constraints</code>
	 * 
	 * @param className
	 *            - the type of entity being searched for
	 * @param constraints
	 *            - the query criteria
	 * @return - the list of retrieved entities that matches the search
	 */
	public List searchClassByCriteria(Class className, List<SearchCriteria> constraints) {
		Criteria query = HibernateUtil.generateHibernateQueryString(className, constraints, sess);
		if (query == null) {
			return null;
		}
		
		return query.list();
	}

	/**
	 * Searches for an entity by of class @param className with specified criteria <code>constraints</code>
	 * 
	 * @param className
	 *            - the type of entity being searched for
	 * @param constraints
	 *            - the query criteria
	 * @return - the list of retrieved entities that matches the search
	 */
	public List searchClassByCriteria(Class className, List<SearchCriteria> constraints, LockMode lockMode) {
		Criteria query = HibernateUtil.generateHibernateQueryString(className, constraints, sess);
		if (query == null) {
			return null;
		}
		query.setLockMode(lockMode);

		return query.list();
	}
	
	/**
	 * Searches for an entity by of class @param className with specified criteria <code>constraints</code>
	 * 
	 * @param className
	 *            - the type of entity being searched for
	 * @param constraints
	 *            - the query criteria
	 * @param fetchSize - the number of records to retrieve in a single result set
	 * @param firstResult - the number of rows to skip before returning a result set
	 * @return - the list of retrieved entities that matches the search
	 */
	public List searchClassByCriteria(Class className, List<SearchCriteria> constraints, int fetchSize, int firstResult) {
		Criteria query = HibernateUtil.generateHibernateQueryString(className, constraints, sess);
		if (query == null) {
			return null;
		}
		query.setMaxResults(fetchSize);
		query.setFirstResult(firstResult);

		return query.list();
	}
	
	/**
	 * Searches for an entity by of class @param className with specified criteria <code>constraints</code>
	 * 
	 * @param className
	 *            - the type of entity being searched for
	 * @param constraints
	 *            - the query criteria
	 * @param lockMode - the lock mode to lock all records returned by the search
	 * @param fetchSize - the number of records to retrieve in a single result set
	 * @param firstResult - the number of rows to skip before returning a result set
	 * @return - the list of retrieved entities that matches the search
	 */
	public List searchClassByCriteria(Class className, List<SearchCriteria> constraints, LockMode lockMode , int fetchSize, int firstResult) {
		Criteria query = HibernateUtil.generateHibernateQueryString(className, constraints, sess);
		if (query == null) {
			return null;
		}
		query.setLockMode(lockMode);
		query.setMaxResults(fetchSize);
		query.setFirstResult(firstResult);

		return query.list();
	}
	

}
