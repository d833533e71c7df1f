/*
 * Runs the methods of a business object against a database inside one transaction, leaving
 * connect, commit, rollback, release and per-method execution to subclasses. execute rebuilds the
 * shared statuses, flattens the object's JDBC and Procedure methods into a work list with one
 * entry per method, and runs them. It then commits, or rolls back and rethrows on DataException,
 * and releases in both cases. The walk that runs the methods, including Procedure recursion into
 * target objects and the skip on a null request, removes entries in the same order collectMethods
 * added them. Each method result either replaces the request object or is added to the returned
 * statuses.
 */
package com.zalroren.ua.adapter.connectors.app.jdbc;

import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.dataaccess.Connector;
import com.zalroren.ua.adapter.connectors.app.Connection;
import com.zalroren.ua.adapter.connectors.app.IConnector;
import com.zalroren.ua.adapter.exceptions.BOException;
import com.zalroren.ua.adapter.exceptions.DataException;
import com.zalroren.ua.adapter.framework.base.Action;
import com.zalroren.ua.adapter.framework.base.BusinessObject;
import com.zalroren.ua.adapter.framework.base.BusinessObjectHome;
import com.zalroren.ua.adapter.framework.base.Method;
import com.zalroren.ua.adapter.framework.base.ObjectResult;
import com.zalroren.ua.adapter.framework.base.ResultInstance;
import com.zalroren.ua.adapter.framework.base.Status;
import com.zalroren.ua.adapter.framework.base.Statuses;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedList;

public abstract class JDBCConnector
	extends Connector
	implements IConnector {


	/**
	 * Replaced by initStatuses at the start of each execute, starting with success set to true;
	 * storeResult adds each Status a JDBC method returns, and execute hands the same object back.
	 */
	private Statuses statuses;


	protected JDBCConnector() {
	}


	public Connection connect(
		BusinessObject businessObject) throws DataException {

		// The businessObject argument is not read, so this does the same as connect(): the handle
		// is tied to this connector, then the subclass opens the database.
		Connection connection = new JDBCConnection();

		((JDBCConnection)connection).setConnector(this);

		dataBaseConnect();

		return connection;
	}


	protected abstract void dataBaseConnect()
		throws DataException;


	public void release(
		Connection connection) throws DataException {

		// The connection argument is not read; releasing is left entirely to the subclass hook,
		// which execute also calls in its finally block.
		dataBaseRelease();
	}


	protected abstract void dataBaseRelease()
		throws DataException;


	public Connection connect() throws DataException {
		Connection connection = new JDBCConnection();

		((JDBCConnection)connection).setConnector(this);

		dataBaseConnect();

		return connection;
	}


	public ResultInstance execute(
		Connection currentConnection,
		BusinessObject businessObject)
		throws DataException {

		// Filled by collectMethods in depth-first order, one entry per JDBC or Procedure method,
		// and emptied entry by entry as those methods run or are skipped.
		LinkedList executeList = new LinkedList();

		// Reset before anything runs, so statuses from an earlier execute on this instance are not
		// returned again.
		initStatuses();

		try {
			collectMethods(businessObject, executeList);

			runMethods(executeList, businessObject);

			// Commit is reached only after every method ran; a DataException from collecting,
			// running or committing triggers the rollback instead.
			dataBaseCommit();
		}
		catch (DataException de) {
			dataBaseRollback();

			throw de;
		}
		finally {
			dataBaseRelease();
		}

		// Reached only on success; the Statuses object is returned as the ResultInstance.
		return getStatuses();
	}


	protected Statuses getStatuses() {
		return statuses;
	}


	protected abstract ResultInstance dataBaseExecute(
		BusinessObject businessObject,
		JDBCMethod jdbcMethod)
		throws DataException, BOException;


	private void initStatuses() {
		statuses = new Statuses();

		statuses.setSuccess(true);
	}


	protected abstract void dataBaseCommit()
		throws DataException;


	protected abstract void dataBaseRollback()
		throws DataException;


	/**
	 * Walks the object's method cursor from its current position. A JDBCMethod adds the object
	 * itself. A Procedure adds the object, then recurses into a new object built from the
	 * procedure's name and verb, so that object's entries follow. Other method kinds add nothing.
	 * Example: top has JDBC, Procedure, JDBC, and the target has two JDBC methods; the list
	 * becomes top, top, target, target, top.
	 */
	private void collectMethods(
		BusinessObject businessObject,
		LinkedList executeList)
		throws BOException {

		Method[] methods = businessObject.getAllMethods();

		// With no methods the cursor is left untouched and resetMethods is skipped.
		if ((methods == null) || (methods.length == 0)) {
			return;
		}

		while (businessObject.hasNextMethod()) {
			Method method = businessObject.getCurrentMethod();

			if (method instanceof JDBCMethod) {
				executeList.addLast(businessObject);
			}
			else if (method instanceof Procedure) {
				Procedure procedureMethod = (Procedure)method;

				String procedureOperation = procedureMethod.getName();

				String procedureObject = procedureMethod.getVerb();

				BusinessObject prepareBO = null;

				prepareBO = BusinessObjectHome.createBusinessObject(procedureOperation, procedureObject);

				executeList.addLast(businessObject);

				collectMethods(prepareBO, executeList);
			}

			businessObject.moveToNextMethod();
		}

		// Rewinds the cursor so runMethods can walk the same methods again from the start.
		businessObject.resetMethods();
	}


	/**
	 * Mirror of collectMethods, starting at the object's current cursor; it removes the entries of
	 * methods that will not run, or that ran on a copy of the list, so the list stays aligned.
	 */
	private void unwindMethods(
		BusinessObject businessObject,
		LinkedList executeList)
		throws BOException {

		Method[] methods = businessObject.getAllMethods();

		if ((methods == null) || (methods.length == 0)) {
			return;
		}

		while (businessObject.hasNextMethod()) {
			Method method = businessObject.getCurrentMethod();

			if (method instanceof JDBCMethod) {
				executeList.removeFirst();
			}
			else if (method instanceof Procedure) {
				Procedure procedureMethod = (Procedure)method;

				String procedureOperation = procedureMethod.getName();

				String procedureObject = procedureMethod.getVerb();

				BusinessObject prepareBO = null;

				prepareBO = BusinessObjectHome.createBusinessObject(procedureOperation, procedureObject);

				executeList.removeFirst();

				unwindMethods(prepareBO, executeList);
			}

			businessObject.moveToNextMethod();
		}
	}


	/**
	 * Walks the top object's cursor and removes one head entry per method it handles. A JDBC
	 * method runs its request before its entry is dropped. A Procedure drops its own entry and
	 * lets runProcedure consume the target's entries. The loop only runs when the schema's action
	 * for the object's operation has methods.
	 */
	private void runMethods(
		LinkedList executeList, BusinessObject topBusinessObject) throws DataException {
		DebuggingLog.printInformation("JDBCConnector::execute(..) ---------- START");

		String operation = topBusinessObject.getOperation();

		Action action = topBusinessObject.getXmlschema().getAction(operation);

		if ((action.getALLMethods() != null) && (action.getALLMethods().length != 0)) {
			while (topBusinessObject.hasNextMethod()) {
				Method method = topBusinessObject.getCurrentMethod();

				if (method instanceof JDBCMethod) {
					executeRequest(topBusinessObject);

					executeList.removeFirst();
				}
				else if (method instanceof Procedure) {
					Object request = topBusinessObject.getReqObject();

					if (request == null) {
						// With no request the Procedure cannot feed its target, so every remaining
						// entry from this method on is removed and the rest of this object's
						// methods are not run.
						unwindMethods(topBusinessObject, executeList);

						return;
					}

					// The Procedure's own entry goes first so the target object is at the head for
					// runProcedure.
					executeList.removeFirst();

					runProcedure(topBusinessObject, executeList);
				}

				// Advanced after the procedure or request ran, since runProcedure reads the
				// current method from this cursor.
				topBusinessObject.moveToNextMethod();
			}
		}

		DebuggingLog.printInformation("JDBCConnector::execute(..) ---------- END");
	}


	/**
	 * After runMethods removed the Procedure's own entry, the head of executeList is the target
	 * object; it runs on a copy, so it starts from its first method each time it is reached.
	 */
	private void runProcedure(
		BusinessObject businessObject,
		LinkedList executeList) throws DataException {

		Object request = businessObject.getReqObject();

		// Still the Procedure, because runMethods calls this before moving its cursor.
		Procedure procedureMethod = (Procedure)businessObject.getCurrentMethod();

		Prepare prepareElement = procedureMethod.getPreCall();

		// A null result passes the cast, and applyEndCall then returns without copying anything.
		JDBCEndCall jdbcEndCall = (JDBCEndCall)procedureMethod.getResult();

		BusinessObject prepareBO = ((BusinessObject)executeList.getFirst()).cloneBO();

		if (request instanceof ArrayList) {
			ArrayList list = (ArrayList)request;

			// Example: a request list of three elements gives three clones, each run on its own
			// list copy, then one unwind of the target's entries from the real list.
			for (int i = 0; i < list.size(); i++) {
				// Each element runs on its own clone and a copy of the list, so every element
				// starts from the same remaining entries; they are dropped after the loop.
				BusinessObject cloneBO = prepareBO.cloneBO();

				businessObject.setReqObject(list.get(i));

				applyPrepare(prepareElement, businessObject, i, cloneBO);

				runMethods((LinkedList)executeList.clone(), cloneBO);

				applyEndCall(jdbcEndCall, businessObject, businessObject.getReqObject(), cloneBO);

				// Writes back the element, which applyEndCall may have filled or replaced.
				list.set(i, businessObject.getReqObject());
			}

			unwindMethods(prepareBO, executeList);

			// Restores the whole list, since the loop left the last element as the request.
			businessObject.setReqObject(list);
		}
		else {
			// A single request runs on the real list, so the target's entries are consumed
			// directly and no unwind is needed; its index is 0.
			applyPrepare(prepareElement, businessObject, 0, prepareBO);

			runMethods(executeList, prepareBO);

			applyEndCall(jdbcEndCall, businessObject, businessObject.getReqObject(), prepareBO);
		}
	}


	/**
	 * Copies the prepare column from the parent into the target's request. A value whose class
	 * differs from the target schema class is read as an array, and an empty array leaves the
	 * request unchanged. Each init item then sets a column on the request (a new one when the target
	 * has none yet), or on every element when the request is a list.
	 */
	private static void applyPrepare(
		Prepare prepareElement,
		BusinessObject businessObject,
		int index,
		BusinessObject prepareBusinessObject) throws BOException {

		String column = prepareElement.getColumn();

		if (!StringFunctions.isNullOrEmpty(column)) {
			Object value = JDBCBusinessObjectFunctions.getParameterValue(businessObject, column);

			if (value != null) {
				// When the class names differ, Array.getLength throws IllegalArgumentException if
				// the value is not an array.
				if (!prepareBusinessObject.getXmlschema().getClassName().equals(value.getClass().getName())) {
					int size = Array.getLength(value);
					ArrayList list = new ArrayList(size);

					for (int j = 0; j < size; j++) {
						list.add(Array.get(value, j));
					}

					if (size != 0) {
						prepareBusinessObject.setReqObject(list);
					}
				}
				else {
					prepareBusinessObject.setReqObject(value);
				}
			}
		}

		if (prepareElement.getInitItemsCount() == 0) {
			return;
		}

		// Ensures there is an object to set columns on when the prepare column gave nothing.
		if (prepareBusinessObject.getReqObject() == null) {
			prepareBusinessObject.setReqObject(JDBCBusinessObjectFunctions.InstanceBusinessObject(
				(JDBCBusinessObjectDefinition)prepareBusinessObject.getXmlschema()));
		}

		Object request = prepareBusinessObject.getReqObject();

		if (request instanceof ArrayList) {
			ArrayList list = (ArrayList)prepareBusinessObject.getReqObject();

			for (int k = 0; k < prepareElement.getInitItemsCount(); k++) {
				SetColumn setItem = (SetColumn)prepareElement.getInitItems().get(k);

				String valueName = setItem.getValue();

				String valueColumn = setItem.getName();

				Object constantValue = null;

				// The name is read as a field of the parent when it is one, otherwise as a
				// variable at the given index, which is the element position in the list case or
				// 0.
				if (businessObject.isField(valueName)) {
					constantValue = JDBCBusinessObjectFunctions.getFieldValue(businessObject, valueName);
				}
				else {
					constantValue = JDBCBusinessObjectFunctions.getVariable(businessObject, valueName, index);
				}

				// A null value is skipped, so the target keeps whatever that column held.
				if (constantValue != null) {
					// The same value is set on every element of the list.
					for (int l = 0; l < list.size(); l++) {
						JDBCBusinessObjectFunctions.setFieldValue(
							(JDBCBusinessObjectDefinition)prepareBusinessObject.getXmlschema(),
							valueColumn, list.get(l), constantValue);
					}
				}
			}
		}
		else {
			for (int k = 0; k < prepareElement.getInitItemsCount(); k++) {
				SetColumn setItem = (SetColumn)prepareElement.getInitItems().get(k);

				String valueName = setItem.getValue();

				String valueColumn = setItem.getName();

				Object constantValue = null;

				if (businessObject.isField(valueName)) {
					constantValue = JDBCBusinessObjectFunctions.getFieldValue(businessObject, valueName);
				}
				else {
					constantValue = JDBCBusinessObjectFunctions.getVariable(businessObject, valueName, index);
				}

				if (constantValue != null) {
					JDBCBusinessObjectFunctions.setFieldValue(
						(JDBCBusinessObjectDefinition)prepareBusinessObject.getXmlschema(),
						valueColumn,
						prepareBusinessObject.getReqObject(),
						constantValue);
				}
			}
		}
	}


	/**
	 * Copies the target's request back into the parent's request object under the end call's
	 * column. It returns early on a null end call, an empty column or a null target request. A
	 * list adds each element with addValue, typed by that element's runtime class; a single object
	 * is set with setValue.
	 */
	private static void applyEndCall(
		JDBCEndCall jdbcEndCall,
		BusinessObject businessObject,
		Object request,
		BusinessObject prepareBusinessObject) throws BOException {

		if (jdbcEndCall == null) {
			return;
		}

		String column = jdbcEndCall.getColumn();

		if (StringFunctions.isNullOrEmpty(column)) {
			return;
		}

		Object response = prepareBusinessObject.getReqObject();

		if (response == null) {
			return;
		}

		if (response instanceof ArrayList) {
			ArrayList list = (ArrayList)response;

			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);

				JDBCBusinessObjectFunctions.addValue(request, businessObject.getXmlschema().getClassName(),
					column, obj.getClass(), obj);
			}
		}
		else {
			JDBCBusinessObjectFunctions.setValue(request, businessObject.getXmlschema().getClassName(), column,
				response.getClass(), response);
		}
	}


	protected ResultInstance execute(BusinessObject businessObject) throws DataException {
		// Callers reach this only when the current method is a JDBCMethod, so the cast holds.
		JDBCMethod jdbcMethod = (JDBCMethod)businessObject.getCurrentMethod();

		return dataBaseExecute(businessObject, jdbcMethod);
	}


	/**
	 * A null request skips the method entirely and adds no status. A list runs the method once per
	 * element. A result that is a list is collected, and any other changed result (by equals)
	 * replaces the element in place. Example: list a, b, where a yields the list x, y and b yields
	 * b2, ends as a, b2, x, y.
	 */
	private void executeRequest(BusinessObject businessObject) throws DataException {
		Object request = businessObject.getReqObject();

		ResultInstance result = null;

		if (request == null) {
			return;
		}

		if (request instanceof ArrayList) {
			ArrayList list = (ArrayList)request;

			ArrayList correlatedList = new ArrayList(2);

			for (int i = 0; i < list.size(); i++) {
				Object element = list.get(i);

				businessObject.setReqObject(element);

				result = execute(businessObject);

				storeResult(businessObject, result);

				if (businessObject.getReqObject() instanceof ArrayList) {
					correlatedList.addAll((ArrayList)businessObject.getReqObject());
				}
				else if (!element.equals(businessObject.getReqObject())) {
					list.set(i, businessObject.getReqObject());
				}
			}

			// Appended only after the loop, because the bound is re-read each pass and items added
			// inside the loop would be executed too.
			list.addAll(correlatedList);

			businessObject.setReqObject(list);
		}
		else {
			result = execute(businessObject);

			storeResult(businessObject, result);
		}
	}


	private void storeResult(
		BusinessObject businessObject,
		ResultInstance result) {

		// An ObjectResult replaces the request, a Status joins the shared statuses, and any other
		// result is ignored.
		if (result instanceof ObjectResult) {
			businessObject.setReqObject(((ObjectResult)result).getObject());
		}
		else if (result instanceof Status) {
			Status status = (Status)result;

			getStatuses().addStatus(status);
		}
	}
}
