/*
 * Wraps single JNDI directory operations on a DirContext that the caller supplies and still owns:
 * create, destroy and modify entries, read one entry's attributes, test whether a DN exists, and
 * run filtered searches. The class holds no state, so one instance can be reused for any context.
 * Text options from LDAPConstants (update type, search scope) are matched case-insensitively and
 * turned into DirContext or SearchControls codes before any directory call. Directory failures
 * come back as LDAPException with an operation-specific code and a message carrying the DN,
 * attributes or filter, except in isDnExist, which returns false instead.
 */
package com.zalroren.ua.adapter.connectors.app.ldap;

import com.zalroren.base.logs.DebuggingLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LDAPConnector implements LDAPConstants {

	/**
	 * 1 Insert Action
	 * @param ctx -
	 *            DirContext
	 * @param dn -
	 *            DN for insert action
	 * @param attrs -
	 *            Attributes for insert action
	 * @throws LDAPException
	 */
	public void doInsertEntryAction(DirContext ctx, String dn, Attributes attrs)
			throws Exception {
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog
					.printDetailedInfo("LDAPConnector::doInsertEntryAction() - START");
		try {
			// The entry is created in one call with every supplied attribute, so the directory's
			// schema checks, such as required object classes, apply to attrs as passed.
			ctx.createSubcontext(dn, attrs);
		} catch (Exception e) {
			throw new LDAPException(LDAPException.INSERT_ERROR,
					"dn = " + dn + " Attributes=" + attrs + ",exception message = "
							+ e.getMessage());
		}
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog
					.printDetailedInfo("LDAPConnector::doInsertEntryAction() - END");

	}

	/**
	 * 2 Delete Action
	 */
	public void doDeleteEntryAction(DirContext ctx, String dn) throws Exception {
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog
					.printDetailedInfo("LDAPConnector::doDeleteEntryAction() ---------- START");
		try {
			ctx.destroySubcontext(dn);
		} catch (Exception e) {
			// Any failure, including an entry that does not exist, surfaces as code 102 with the
			// DN and the underlying message.
			throw new LDAPException(102,
					"dn = " + dn + " ,exception message = " + e.getMessage());
		}
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog
					.printDetailedInfo("LDAPConnector::doDeleteEntryAction() ---------- END");
	}

	/**
	 * 3 Update Action
	 */
	public void doUpdateEntryAction(DirContext ctx, String dn, Attributes attrs,
			String updateType) throws Exception {

		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog
					.printDetailedInfo("LDAPConnector::doUpdateEntryAction() - START");

		// The update type is resolved before the directory is touched, so an unknown type such as
		// "append" fails with BO_FORMAT_ERROR and no change is sent; "Replace" matches
		// REPLACE_TYPE because the comparison ignores case.
		int modifyUpdateType = 0;
		if (ADD_TYPE.equalsIgnoreCase(updateType)) {
			modifyUpdateType = DirContext.ADD_ATTRIBUTE;
		} else if (REMOVE_TYPE.equalsIgnoreCase(updateType)) {
			modifyUpdateType = DirContext.REMOVE_ATTRIBUTE;
		} else if (REPLACE_TYPE.equalsIgnoreCase(updateType)) {
			modifyUpdateType = DirContext.REPLACE_ATTRIBUTE;
		} else {
			throw new LDAPException(LDAPException.BO_FORMAT_ERROR,
					"BAD UPDATE TYPE DEFINED");
		}

		try {
			// One modification code applies to all attributes in attrs, so an update cannot mix
			// add and remove in a single call.
			ctx.modifyAttributes(dn, modifyUpdateType, attrs);
		} catch (Exception e) {
			// Every path that reaches this catch has one of the three codes set, so exactly one
			// branch rethrows with the code for that update type.
			if (modifyUpdateType == DirContext.ADD_ATTRIBUTE) {
				throw new LDAPException(LDAPException.UPDATE_TYPE_ADD_ERROR,
						"UPDATE_TYPE_ADD_ERROR: dn = " + dn + " Attributes=" + attrs
								+ ",exception message = " + e.getMessage());
			} else if (modifyUpdateType == DirContext.REMOVE_ATTRIBUTE) {
				throw new LDAPException(LDAPException.UPDATE_TYPE_REMOVE_ERROR,
						"UPDATE_TYPE_REMOVE_ERROR: dn = " + dn + " Attributes="
								+ attrs + ",exception message = " + e.getMessage());
			} else if (modifyUpdateType == DirContext.REPLACE_ATTRIBUTE) {
				throw new LDAPException(
						LDAPException.UPDATE_TYPE_REPLACE_ERROR,
						"UPDATE_TYPE_REPLACE_ERROR: dn = " + dn + " Attributes="
								+ attrs + ",exception message = " + e.getMessage());
			}
		}

		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog
					.printDetailedInfo("LDAPConnector::doUpdateEntryAction() - END");

	}

	/**
	 * 6 check whether Dn is exist
	 */
	public boolean isDnExist(DirContext ctx, String dn) {
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog.printDetailedInfo("LDAPConnector::isDnExist() - START");
		boolean isExist = false;
		try {
			// Existence is inferred from whether reading the entry succeeds; any exception,
			// including a lost connection or a permission error, is reported as false rather than
			// thrown.
			ctx.getAttributes(dn);
			isExist = true;
			if (DebuggingLog.willPrintDetailedInfo())
				DebuggingLog
						.printDetailedInfo("LDAPConnector::isDnExist() - END");
		} catch (Exception e) {
			isExist = false;
			if (DebuggingLog.willPrintDetailedInfo())
				DebuggingLog
						.printDetailedInfo("LDAPConnector::isDnExist() - END");
		}
		return isExist;
	}

	/**
	 * 4 Select Action.
	 */
	public HashMap doSelectEntryAction(DirContext ctx, String dn)
			throws LDAPException {
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog
					.printDetailedInfo("LDAPConnector::doSelectEntryAction() - START");

		HashMap result = new HashMap();
		NamingEnumeration nms = null;
		try {
			SearchControls cons = new SearchControls();
			// OBJECT_SCOPE with the match-all filter returns at most the entry named by dn itself,
			// never its children.
			cons.setSearchScope(SearchControls.OBJECT_SCOPE);

			// Search the object for the specific dn
			nms = ctx.search(dn, "(objectclass=*)", cons);
			// If no entry comes back, the method returns an empty map rather than null.
			if (nms != null && nms.hasMore()) {
				SearchResult nm = (SearchResult) nms.next();
				Attributes atrs = nm.getAttributes();

				// Retrieve the dn`s attribute
				NamingEnumeration enu = atrs.getAll();
				while (enu.hasMore()) {
					Attribute atr = (Attribute) enu.next();
					// Each attribute ID maps to a List of all its values, so a single-valued
					// attribute still yields a one-element list, e.g. cn -> [Alice].
					List values = new ArrayList();
					for (int i = 0; i < atr.size(); i++) {
						values.add(atr.get(i));
					}
					result.put(atr.getID(), values);
				}
				System.out.println();
			}

		} catch (Exception e) {
			throw new LDAPException(
					LDAPException.SELECT_ERROR, "dn="
							+ dn + ",exception message = " + e.getMessage());
		} finally {
			// The enumeration is closed even after a failure; an error while closing is ignored so
			// that it cannot replace an exception already being thrown.
			try { if (nms != null) nms.close(); } catch (NamingException e) { }
		}
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog
					.printDetailedInfo("LDAPConnector::doSelectEntryAction() - END");
		return result;
	}

	/**
	 * 5 Select List Action
	 * @throws LDAPException
	 */
	public NamingEnumeration doSearchListAction(DirContext ctx,
			String searchBase, String searchScope, String filter,
			String objectClass) throws LDAPException {
		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog
					.printDetailedInfo("LDAPConnector::doSearchListAction() - START");

		NamingEnumeration nenum = null;
		int search_scope = 0;
		if (OBJECT_SCOPE.equalsIgnoreCase(searchScope)) {
			search_scope = SearchControls.OBJECT_SCOPE;
		} else if (ONELEVEL_SCOPE.equalsIgnoreCase(searchScope)) {
			search_scope = SearchControls.ONELEVEL_SCOPE;
		} else if (SUBTREE_SCOPE.equalsIgnoreCase(searchScope)) {
			search_scope = SearchControls.SUBTREE_SCOPE;
		} else {
			throw new LDAPException(LDAPException.BO_FORMAT_ERROR,
					"searchScope should be one of (OBJECT,ONELEVEL,SUBTREE)");
		}

		try {
			SearchControls cons = new SearchControls();
			cons.setSearchScope(search_scope);
			// combine the filter with the object class restriction
			filter = "(&" + filter + "(objectclass=" + objectClass
					+ ")" + ")";
			// The enumeration is returned unread and unclosed, so the caller owns it and must
			// iterate and close it.
			nenum = ctx.search(searchBase, filter, cons);
		} catch (NamingException e) {
			// The error code records which scope the failed search used; scope is already one of
			// the three values here, so the final branch covers SUBTREE.
			if (search_scope == SearchControls.OBJECT_SCOPE) {
				throw new LDAPException(
						LDAPException.SELECT_LIST_TYPE_OBJECT_ERROR,
						"SELECT_LIST_TYPE_OBJECT_ERROR:searchBase = "
								+ searchBase + " filter=" + filter
								+ ",exception message = " + e.getMessage());
			} else if (search_scope == SearchControls.ONELEVEL_SCOPE) {
				throw new LDAPException(
						LDAPException.SELECT_LIST_TYPE_ONELEVEL_ERROR,
						"SELECT_LIST_TYPE_ONELEVEL_ERROR:searchBase = "
								+ searchBase + " filter=" + filter
								+ ",exception message = " + e.getMessage());
			} else {
				throw new LDAPException(
						LDAPException.SELECT_LIST_TYPE_SUBTREE_ERROR,
						"SELECT_LIST_TYPE_SUBTREE_ERROR:searchBase = "
								+ searchBase + " filter=" + filter
								+ ",exception message = " + e.getMessage());
			}
		}

		if (DebuggingLog.willPrintDetailedInfo())
			DebuggingLog
					.printDetailedInfo("LDAPConnector::doSearchListAction() - END");

		return nenum;
	}

}
