/*
 * Builds a paged search page for the designated class, using the GenericConfig flags on its
 * reflected fields to decide which fields can be searched, which appear in the results and which
 * are exported. A POST reads and validates the form values and runs handleSearch. It then either
 * streams an Excel sheet, or caches the values in the session and renders the page. A GET reuses
 * the cached values, or getInitialValues when nothing is cached, and moves between pages through
 * the firstResult parameter. handleSearch runs a count query and then a projected, ordered result
 * query on one persistence interface, which it closes in a finally block.
 */
package net.raldarel.common.servlets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.raldarel.common.FormatUtility;
import net.raldarel.common.annotations.GenericConfig;
import net.raldarel.common.annotations.Style;
import net.raldarel.common.data.PersistenceInterface;
import net.raldarel.common.html.AutoCompleteArrays;
import net.raldarel.common.html.AutoCompleteText;
import net.raldarel.common.html.Element;
import net.raldarel.common.html.Element.Alignment;
import net.raldarel.common.html.Input;
import net.raldarel.common.html.Select;
import net.raldarel.common.html.Submit;
import net.raldarel.common.html.Table;
import net.raldarel.common.util.ConversionUtility;
import net.raldarel.common.util.ExcelGenerator;
import net.raldarel.common.util.SearchCriteria;
import net.raldarel.common.util.SearchCriteria.searchTypes;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

public abstract class GenericSearchForm extends GenericForm
{
	private static final long serialVersionUID = -4377386253972838190L;
	private static Logger log = Logger.getLogger(GenericSearchForm.class);
	/**
	 * Page size for the on-screen results. getScrollControls shows Next only when a page has
	 * exactly this many rows, so a last page of exactly 50 rows also gets a Next link.
	 */
	public static final int FETCH_SIZE = 50;
	protected static final String SEARCH_CRITERIA = "SearchCriteria";
	public static final String FIRST_RESULT = "firstResult";
	public static final String YES = "YES";
	public static final String NO = "NO";
	public static final String[] BOOLEAN_SELECT_OPTIONS = { YES, NO };
	/**
	 * Name of the second submit button built in getSearchAbleFieldsTable; its presence among the
	 * posted values switches doPost into export mode.
	 */
	public static final String EXPORT_RESULTS = "exportResults";

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		HttpSession session = request.getSession(true);
		// Holds the values of the last valid non-export POST for this designated class, so that
		// paging links, which carry only firstResult, can repeat the same search.
		Map<String, Object> values = (Map<String, Object>) session.getAttribute(getCacheName());
		// A missing or blank parameter means the first page; a non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		int firstResult = request.getParameter(FIRST_RESULT) != null && request.getParameter(FIRST_RESULT).trim().length() > 0 ? Integer.parseInt(request.getParameter(FIRST_RESULT)) : 0;
		int resultCount = 0;
		List<Object[]> results = null;
		boolean isExport = false;
		// Initial values apply only when nothing is cached, so a subclass can show results on a
		// first visit; getInitialValues is called twice here.
		if (values == null && getInitialValues(request) != null)
		{
			values = getInitialValues(request);
		}
		if (values != null)
		{
			// isExport is always false on GET, so this path always fetches one page of FETCH_SIZE
			// rows starting at firstResult.
			Object[] search = handleSearch(isExport, values, firstResult);
			results = (List<Object[]>) search[1];
			resultCount = (Integer) search[0];
			setValuesAttribute(request, values);
		}
		setRequiredAttributes(request, null, getFormAction(), getFormName(), getHeader());
		// getPossibleElements reads this triple; results stay null when there are no values, and
		// then only the search form is rendered.
		setInputsAttribute(request, new Object[]
		{ results, firstResult, resultCount });
		request.getRequestDispatcher(getJsp()).forward(request, response);
	}

	protected String getJsp()
	{
		return DEFAULT_JSP;
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		HttpSession session = request.getSession(true);
		Map<String, String> errors = new HashMap<String, String>();
		Map<String, Object> values = getValuesMap(request, errors);
		List<Object[]> results = null;
		int resultCount = 0;
		boolean isExport = values.containsKey(EXPORT_RESULTS);
		// Validation errors are merged with any conversion errors that getValuesMap already put
		// into errors; the search runs only when both are empty.
		errors.putAll(validateInput(values, null));
		if (errors.size() == 0)
		{
			Object[] search = handleSearch(isExport, values, 0);
			results = (List<Object[]>) search[1];
			if (isExport)
			{
				ByteArrayOutputStream baos = getExcel(results);
				response.setContentType("application/excel");
				response.setHeader("Content-Disposition", "filename=\"results.xls\"");
				response.setHeader("Expires", "0");
				response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
				response.setHeader("Pragma", "public");
				response.setContentLength(baos.size());
				baos.writeTo(response.getOutputStream());
				response.getOutputStream().flush();
				response.getOutputStream().close();
			}
			else
			{
				resultCount = (Integer) search[0];
				// Only successful non-export searches are cached, so an export never replaces the
				// criteria that the paging links depend on.
				session.setAttribute(getCacheName(), values);
			}
		}
		// When validation fails, the page is re-rendered even for an export request, with null
		// results, so only the form and the errors are shown.
		if (errors.size() != 0 || !isExport)
		{
			setValuesAttribute(request, values);
			request.setAttribute("error", errors);
			setRequiredAttributes(request, null, getFormAction(), getFormName(), getHeader());
			setInputsAttribute(request, new Object[]
			{ results, 0, resultCount });
			request.getRequestDispatcher(getJsp()).forward(request, response);
		}
	}

	protected abstract PersistenceInterface getPersistenceInterface();

	/**
	 * Wraps all rows in a single sheet named "Results" and returns the workbook bytes from
	 * ExcelGenerator.
	 */
	private ByteArrayOutputStream getExcel(List<Object[]> results)
	{
		List<List<String>> rows = getExcelRows(results);
		Map<String, List<List<String>>> sheets = new HashMap<String, List<List<String>>>();
		sheets.put("Results", rows);
		return ExcelGenerator.generateBAOS(sheets);
	}

	/**
	 * The first row is the header; each result array then becomes one row of "" + value strings,
	 * so null cells become the text "null".
	 */
	private List<List<String>> getExcelRows(List<Object[]> results)
	{
		List<List<String>> rows = new ArrayList<List<String>>();
		rows.add(getHeaders());
		for (Object[] result : results)
		{
			List<String> row = new ArrayList<String>();
			for (int i = 0; i < result.length; i++)
			{
				Object object = result[i];
				row.add("" + object);
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Uses raw field names of the exportable fields, in the same order that
	 * getProjectionConstraints(true) projects them, so headers line up with the columns.
	 */
	protected List<String> getHeaders()
	{
		List<String> headers = new ArrayList<String>();
		List<Field> fields = getShowInResultsFields(true);
		for (Field field : fields)
		{
			headers.add(field.getName());
		}
		return headers;
	}

	/**
	 * Returns {Integer count, List rows}. The count query applies the same filters with a COUNT on
	 * id but no projection or ordering, and its first element must be an Integer.
	 */
	protected Object[] handleSearch(boolean isExport, Map<String, Object> values, int firstResult)
	{
		List<Object[]> results = null;
		PersistenceInterface pi = null;
		int resultsCount = 0;
		try
		{
			pi = getPersistenceInterface();
			resultsCount = (Integer) pi.searchClassByCriteria(getDesignatedClass(), createSearchConstraintsCount(values)).get(0);
			results = getResults(isExport, values, pi, firstResult);
		}
		finally
		{
			if (pi != null)
			{
				pi.close();
			}
		}
		return new Object[]
		{ resultsCount, results };
	}

	@Override
	protected Map<String, Object> getFormValues(Class clazz, Object object, HttpServletRequest request)
	{
		return null;
	}

	@Override
	protected List<Element> getPossibleElements(Object inputConditions)
	{
		List<Element> elements = new ArrayList<Element>();
		// A null argument is treated as "no search yet": no results, first result 0 and a count of
		// 0.
		Object[] objectArray = inputConditions != null ? (Object[]) inputConditions : new Object[] { null, 0, 0 };
		List<Object[]> results = (List<Object[]>) objectArray[0];
		int firstResult = (Integer) objectArray[1];
		int resultCount = (Integer) objectArray[2];
		elements.add(getSearchAbleFieldsTable());
		if (results != null)
		{
			List<Field> fields = getShowInResultsFields(false);
			elements.add(getResultsTable(fields, results, firstResult, resultCount));
		}
		return elements;
	}

	protected List<Object[]> getResults(boolean isExport, Map<String, Object> values, PersistenceInterface pi, int firstResult)
	{
		List<SearchCriteria> constraints = createSearchConstraints(values);
		List<Object[]> results = null;
		constraints.addAll(getProjectionConstraints(isExport));
		constraints.addAll(getOrderByConstraints(values));
		if (isExport)
		{
			results = pi.searchClassByCriteria(getDesignatedClass(), constraints);
		}
		else
		{
			results = pi.searchClassByCriteria(getDesignatedClass(), constraints, FETCH_SIZE, firstResult);
		}
		return results;
	}

	/**
	 * Defaults to newest-first by id; subclasses override this to sort on other properties or on
	 * submitted values.
	 */
	protected List<SearchCriteria> getOrderByConstraints(Map<String, Object> values)
	{
		List<SearchCriteria> constraints = new ArrayList<SearchCriteria>();
		constraints.add(new SearchCriteria("id", "DESC", searchTypes.ORDER_BY));
		return constraints;
	}

	/**
	 * A new list is built on each call, so adding the COUNT criterion does not affect the list
	 * used for the result query.
	 */
	protected List<SearchCriteria> createSearchConstraintsCount(Map<String, Object> values)
	{
		List<SearchCriteria> constraints = createSearchConstraints(values);
		constraints.add(new SearchCriteria("id", "id", searchTypes.COUNT));
		return constraints;
	}

	/**
	 * Filters by the search class's simple name when one is given. Then each field declared
	 * directly on the designated class is checked, skipping static and final fields. Each
	 * remaining field contributes a date range, a typed value constraint, or the null-case hook.
	 */
	protected List<SearchCriteria> createSearchConstraints(Map<String, Object> values)
	{
		List<SearchCriteria> constraints = new ArrayList<SearchCriteria>();
		if (getSearchClass() != null)
		{
			constraints.add(new SearchCriteria("class", getSearchClass().getSimpleName(), searchTypes.EQUALITY));
		}
		for (Field field : getDesignatedClass().getDeclaredFields())
		{
			String fieldName = getFieldName(field.getName(), getDesignatedClass());
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()) )
			{
				continue;
			}
			else if (Date.class.equals(field.getGenericType()) && (values.containsKey(fieldName + "Begin") || values.containsKey(fieldName + "End")))
			{
				// A Date field is matched through two separate keys, fieldName + "Begin" and
				// fieldName + "End". Either key alone is enough to add a range constraint.
				constraints.add(createDateSearchConstraint((String) values.get(fieldName + "Begin"), (String) values.get(fieldName + "End"), field));
			}
			else if (values.containsKey(fieldName))
			{
				constraints.addAll(createSearchConstraint((String) values.get(fieldName), field));
			}
			else
			{
				// Fields with no submitted value go to createNullSearchConstraint, which adds
				// nothing by default; subclasses can override it to force a filter.
				constraints.addAll(createNullSearchConstraint(field));
			}
		}
		return constraints;
	}

	/**
	 * Picks the range from the raw strings. With both, it runs from begin to end of the end day.
	 * With only begin or only end, it covers that single day. For example, begin only, parsed to
	 * some date D, gives D to end of day D.
	 */
	protected SearchCriteria createDateSearchConstraint(String beginValue, String endValue, Field field)
	{
		SearchCriteria constraint = null;
		Date beginDate = FormatUtility.getDateFromField(beginValue);
		Date endDate = FormatUtility.getDateFromField(endValue);
		if (beginValue != null && endValue != null)
		{
			constraint = new SearchCriteria(field.getName(), beginDate, FormatUtility.adjustDateEndOfDay(endDate), searchTypes.DATE);
		}
		else if (beginValue != null)
		{
			constraint = new SearchCriteria(field.getName(), beginDate, FormatUtility.adjustDateEndOfDay(beginDate), searchTypes.DATE);
		}
		else if (endValue != null)
		{
			constraint = new SearchCriteria(field.getName(), endDate, FormatUtility.adjustDateEndOfDay(endDate), searchTypes.DATE);
		}
		else
		{
			// With no bounds, this returns null, and the caller adds that null to its constraint
			// list.
			log.error("Should not have two null values passed");
		}
		return constraint;
	}

	protected List<SearchCriteria> createNullSearchConstraint(Field field)
	{
		return new ArrayList<SearchCriteria>();
	}

	/**
	 * Matches on the exact declared type, so only String and the primitive float, double, int,
	 * long and boolean get built-in handling. Wrapper types such as Integer fall through to
	 * getCustomClassSearchConstraints. Malformed numbers throw NumberFormatException.
	 */
	protected List<SearchCriteria> createSearchConstraint(String value, Field field)
	{
		List<SearchCriteria> constraints = new ArrayList<SearchCriteria>();
		SearchCriteria searchCriteria = null;
		if (String.class.equals(field.getGenericType()))
		{
			searchCriteria = new SearchCriteria(field.getName(), value, searchTypes.LIKE);
			constraints.add(searchCriteria);
		}
		else if (float.class.equals(field.getGenericType()))
		{
			searchCriteria = new SearchCriteria(field.getName(), Float.parseFloat(value), searchTypes.EQUALITY);
			constraints.add(searchCriteria);
		}
		else if (double.class.equals(field.getGenericType()))
		{
			searchCriteria = new SearchCriteria(field.getName(), Double.parseDouble(value), searchTypes.EQUALITY);
			constraints.add(searchCriteria);
		}
		else if (int.class.equals(field.getGenericType()))
		{
			searchCriteria = new SearchCriteria(field.getName(), Integer.parseInt(value), searchTypes.EQUALITY);
			constraints.add(searchCriteria);
		}
		else if (long.class.equals(field.getGenericType()))
		{
			searchCriteria = new SearchCriteria(field.getName(), Long.parseLong(value), searchTypes.EQUALITY);
			constraints.add(searchCriteria);
		}
		else if (Date.class.equals(field.getGenericType()))
		{
			log.error("Should be handled by createDateSearchMethod");
		}
		else if (boolean.class.equals(field.getGenericType()))
		{
			// Only the exact text YES gives true; any other value, including NO, gives a
			// constraint matching false.
			searchCriteria = new SearchCriteria(field.getName(), YES.equals(value), searchTypes.EQUALITY);
			constraints.add(searchCriteria);
		}
		else if (Enum.class.equals(field.getGenericType()))
		{
			log.warn("Unimplemented Enum search constraint");
		}
		else
		{
			constraints.addAll(getCustomClassSearchConstraints(value, field));
		}
		return constraints;
	}

	protected List<SearchCriteria> getCustomClassSearchConstraints(String value, Field field)
	{
		return new ArrayList<SearchCriteria>();
	}

	/**
	 * Shows "Results: shown/total", where shown is firstResult plus this page's size. For example,
	 * firstResult 50 with 20 rows out of 70 gives "Results: 70/70". One extra column is reserved
	 * for the delete link when a delete action exists.
	 */
	protected Table getResultsTable(List<Field> fields, List<Object[]> results, int firstResult, int resultCount)
	{
		List<Element> elements = new ArrayList<Element>();
		int numColumns = getDeleteAction() != null ? fields.size() + 1 : fields.size();
		Table table = new Table(elements, numColumns);
		table.getAttributes().put("style", "width: 880px");
		Element element = new Element("<h2>Results: " + (firstResult + results.size()) + "/" + resultCount + "</h2>", Alignment.left);
		element.setColspan(numColumns);
		elements.add(element);
		for (Field field : fields)
		{
			elements.add(new Element(FormatUtility.getLabelFromFieldName(field.getName())));
		}
		if (getDeleteAction() != null)
		{
			//delete header label blank
			elements.add(new Element(""));
		}
		// Cells are appended row by row. Column 0 becomes a view link through
		// getViewElementContent unless it is a Date, Dates are formatted, and the other columns
		// are HTML-escaped.
		for (Object[] objectArray : results)
		{
			for (int i = 0; i < fields.size(); i++)
			{
				Object object = objectArray[i];
				if (object instanceof Date)
				{
					Date date = (Date) object;
					elements.add(new Element(FormatUtility.getDateString(date)));
				}
				else
				{
					if (i == 0)
					{
						elements.add(new Element(getViewElementContent(object, objectArray)));
					}
					else
					{
						elements.add(new Element(StringEscapeUtils.escapeHtml("" + object)));
					}
				}
			}
			if (getDeleteAction() != null)
			{
				// The HTML-escaped first column is appended directly to the delete action,
				// followed by a redirect parameter that returns the user to this form.
				elements.add(new Element("<a href=\"" + getDeleteAction() + StringEscapeUtils.escapeHtml("" + objectArray[0]) + "&" + "redirect" + "=" + getRedirectAction() + "\">Delete</a>"));
			}
		}
		// The colspan comes from the width of the first result row, not from numColumns, and is 0
		// when the page is empty.
		elements.add(getScrollControls(firstResult, results.size() > 0 ? results.get(0).length : 0, results.size()));
		return table;
	}

	protected String getRedirectAction()
	{
		return getFormAction();
	}

	protected String getViewElementContent(Object object, Object[] objectArray)
	{
		return getViewElementContent(object);
	}

	protected String getViewElementContent(Object object)
	{
		// The same HTML-escaped value is used both as the suffix of the view action URL and as the
		// link text.
		return "<a href=\"" + getViewAction() + StringEscapeUtils.escapeHtml("" + object) + "\">" + StringEscapeUtils.escapeHtml("" + object) + "</a>";
	}

	/**
	 * Previous points to firstResult - 50 and appears on any page except the first; Next points to
	 * firstResult + 50 and appears only when the page is full. For example, firstResult 50 with 50
	 * rows gives "Previous - Next", linking to 0 and 100.
	 */
	protected Element getScrollControls(int firstResult, int columns, int resultSize)
	{
		String previous = "";
		String next = "";
		if (firstResult != 0)
		{
			previous = "<a href=\"" + getFormAction() + "?" + FIRST_RESULT + "=" + (firstResult - FETCH_SIZE) + "\">Previous</a>";
		}
		if (resultSize == FETCH_SIZE)
		{
			next = "<a href=\"" + getFormAction() + "?" + FIRST_RESULT + "=" + (firstResult + FETCH_SIZE) + "\">Next</a>";
		}
		if (previous.length() > 0 && next.length() > 0)
		{
			previous += " - ";
		}
		Element links = new Element(previous + next);
		links.setAlignment(Alignment.center);
		links.setColspan(columns);
		return links;
	}

	/**
	 * A two-column table of label and input pairs, one pair per searchable field. A field whose
	 * type matches no branch gets only its label.
	 */
	protected Table getSearchAbleFieldsTable()
	{
		List<Element> elements = new ArrayList<Element>();
		Table table = new Table(elements, 2);
		AutoCompleteArrays autoCompleteArrays = null;
		for (Field field : getSearchableFields())
		{
			Style styleAnnotation = (Style) getAnnotation(field.getAnnotations(), Style.class);
			String[] options = getOptions(getDesignatedClass(), styleAnnotation);
			String[] values = getValues(getDesignatedClass(), styleAnnotation);
			String fieldName = getFieldName(field.getName(), getDesignatedClass());
			elements.add(new Element(FormatUtility.getLabelFromFieldName(field.getName()), Alignment.right));
			if (styleAnnotation != null && "select".equals(styleAnnotation.htmlType()))
			{
				Select select = new Select(fieldName, "", false);
				for (int i = 0; i < options.length; i++)
				{
					String option = options[i];
					// When the Style values array is shorter than options, the option text is also
					// used as its submitted value.
					String value = values.length > i ? values[i] : option;
					select.getPossibleValues().put(option, value);
				}
				elements.add(select);
			}
			else if (styleAnnotation != null && styleAnnotation.htmlType().equals("autoComplete"))
			{
				AutoCompleteText autoCompleteText = new AutoCompleteText(fieldName, "", false, Input.Validation.STRING, "", "", fieldName + "Array");
				// The label is taken off so that, for the first autocomplete field, the shared
				// AutoCompleteArrays element and a blank filler are placed ahead of the label and
				// its input. Later autocomplete fields reuse that same holder.
				Element lastLabel = elements.remove(elements.size() - 1);
				if (autoCompleteArrays == null)
				{
					autoCompleteArrays = new AutoCompleteArrays();
					elements.add(autoCompleteArrays);
					elements.add(new Element(""));
				}
				autoCompleteArrays.getAutoCompleteArrays().put(fieldName + "Array", ConversionUtility.listToArray(options));
				elements.add(lastLabel);
				elements.add(autoCompleteText);
			}
			else if (String.class.equals(field.getGenericType()))
			{
				elements.add(getStringInput(fieldName));
			}
			else if (float.class.equals(field.getGenericType()) || double.class.equals(field.getGenericType()))
			{
				elements.add(getDecimalInput(fieldName));
			}
			else if (int.class.equals(field.getGenericType()) || long.class.equals(field.getGenericType()))
			{
				elements.add(getIntegerInput(fieldName));
			}
			else if (Date.class.equals(field.getGenericType()))
			{
				elements.add(getDateRangeInput(fieldName));
			}
			else if (boolean.class.equals(field.getGenericType()))
			{
				elements.add(getBooleanElement(fieldName));
			}
			else if (field.getType().isEnum())
			{
				log.debug("Adding Enum field");
				elements.add(getEnumerationInput(fieldName, field.getType()));
			}
		}
		// The Search button, a blank cell and the Export button are added only when there is at
		// least one searchable field.
		if (elements.size() != 0)
		{
			elements.add(new Submit("submit", "Search"));
			elements.add(new Element(""));
			elements.add(new Submit(EXPORT_RESULTS, "Export Results"));
		}
		return table;
	}

	protected abstract Element getEnumerationInput(String fieldName, Class enumClass);

	@Override
	protected Element getBooleanElement(String name)
	{
		// A blank option comes ahead of YES and NO, so the select starts with no choice made.
		Select select = new Select(name, "", false, Input.Validation.STRING, "", "");
		select.getPossibleValues().put("", "");
		select.getPossibleValues().put(YES, YES);
		select.getPossibleValues().put(NO, NO);
		return select;
	}

	/**
	 * One projection per shown field, in field order. The row arrays therefore follow that order,
	 * and getResultsTable treats column 0 as the identifier for the view and delete links.
	 */
	protected List<SearchCriteria> getProjectionConstraints(boolean isExport)
	{
		List<SearchCriteria> constraints = new ArrayList<SearchCriteria>();
		for (Field field : getShowInResultsFields(isExport))
		{
			constraints.add(new SearchCriteria(field.getName(), field.getName(), searchTypes.PROJECTION));
		}
		return constraints;
	}

	protected List<Field> getShowInResultsFields(boolean isExport)
	{
		// Exports select fields marked exportable, while the on-screen results select fields
		// marked showInResults, so the two column sets can differ.
		SearchFunction searchFunction = null;
		if (isExport)
		{
			searchFunction = new SearchFunction()
			{
				public boolean isAMatch(GenericConfig search)
				{
					return search.exportable();
				}
			};
		}
		else
		{
			searchFunction = new SearchFunction()
			{
				public boolean isAMatch(GenericConfig search)
				{
					return search.showInResults();
				}
			};
		}
		return getGenericFormFields(searchFunction);
	}

	protected List<Field> getSearchableFields()
	{
		SearchFunction searchFunction = new SearchFunction()
		{
			public boolean isAMatch(GenericConfig search)
			{
				return search.searchAble();
			}
		};
		return getGenericFormFields(searchFunction);
	}

	protected abstract String getViewAction();

	protected abstract Class getSearchClass();

	protected abstract String getDeleteAction();

	private String getCacheName()
	{
		// Concatenates the Class's toString() with the suffix, which gives each designated class
		// its own session entry.
		return getDesignatedClass() + SEARCH_CRITERIA;
	}

	protected Map<String, Object> getInitialValues(HttpServletRequest request)
	{
		// Returning null means a GET with no cached search shows only the empty form; subclasses
		// can supply default criteria instead.
		return null;
	}
}
