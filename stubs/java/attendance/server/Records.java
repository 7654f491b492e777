/*
 * Part of the stand-in for the app's attendance backend (RequestUrl.API, "https://attendance.example"),
 * which can't be had: attendance counted from the stored clock records and the shift classes.
 *
 * Rules
 * - A company counts days from its recordsSince date (seed: recordsSinceDaysAgo) up to today; the
 *   seeded classes run every day of the week, so every counted day is a workday.
 * - One part of a shift on one day (flag as the personal record screen reads it):
 *   sign-in = the earliest sign-in (clockState 1) of that part that day, sign-out = the latest
 *   sign-out (clockState 2).
 *   Before today: neither → 5 absent (旷工); only one of them → 4 unusual (异常); else late when the
 *   sign-in is after begin + buffer, early when the sign-out is before end - buffer: 1 late,
 *   2 early, 3 both, 0 normal.
 *   Today: no sign-in yet → 7 not signed (未打卡); else late/early as above, a missing sign-out not
 *   judged yet.
 * - One employee on one day falls in these groups (a person can be both late and early):
 *   late: a part is late (1 or 3); early: a part is early (2 or 3); not signed / absent
 *   (notClockNum): today a part not signed, before today every part absent; unusual (before today):
 *   a part unusual, or some but not all parts absent; normal (clockNum): every part 0.
 * - Day figures count employees; month figures add up the days (person-days). In a month, today's
 *   not-signed employees are not counted as absent.
 */
package attendance.server;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import attendance.server.State.ClockRecord;
import attendance.server.State.Company;
import attendance.server.State.Dept;
import attendance.server.State.Employee;
import attendance.server.State.Part;
import attendance.server.State.WorkClass;

class Records {
	public static final int NORMAL = 0;
	public static final int LATE = 1;
	public static final int EARLY = 2;
	public static final int LATE_EARLY = 3;
	public static final int UNUSUAL = 4;
	public static final int ABSENT = 5;
	public static final int NOT_SIGNED = 7;

	/** The groups of the records screens, by the workState the app sends. */
	public static final int GROUP_NORMAL = 0;
	public static final int GROUP_LATE = 1;
	public static final int GROUP_EARLY = 2;
	public static final int GROUP_NOT_SIGNED = 3;
	public static final int GROUP_UNUSUAL = 4;
	public static final int GROUP_ABSENT = 5;

	private final State state;
	private final LocalDate today;

	Records(State state) {
		this.state = state;
		this.today = LocalDate.now();
	}

	/** workState of one punch: 1 late sign-in, 2 early sign-out, else 0. */
	static int judge(Part part, int clockState, LocalTime time) {
		if (part == null) {
			return NORMAL;
		}
		if (clockState == 1 && time.isAfter(part.begin.plusMinutes(part.bufferMinutes))) {
			return LATE;
		}
		if (clockState == 2 && time.isBefore(part.end.minusMinutes(part.bufferMinutes))) {
			return EARLY;
		}
		return NORMAL;
	}

	/** One part of one employee's day. */
	static class PartDay {
		Part part;
		ClockRecord in, out;
		int flag;
	}

	/** One employee's day: its parts and the groups it falls in. */
	class Day {
		Employee employee;
		WorkClass workClass;
		LocalDate date;
		List<PartDay> parts = new ArrayList<PartDay>();
		boolean late, early, notClock, unusual, normal;

		boolean in(int group) {
			switch (group) {
			case GROUP_NORMAL:
				return normal;
			case GROUP_LATE:
				return late;
			case GROUP_EARLY:
				return early;
			case GROUP_NOT_SIGNED:
				return notClock && date.equals(today);
			case GROUP_UNUSUAL:
				return unusual;
			case GROUP_ABSENT:
				return notClock && date.isBefore(today);
			}
			return false;
		}

		/** The parts that put this day in the group, in shift order. */
		List<PartDay> partsOf(int group) {
			List<PartDay> out = new ArrayList<PartDay>();
			if (!in(group)) {
				return out;
			}
			for (PartDay p : parts) {
				boolean match;
				switch (group) {
				case GROUP_LATE:
					match = p.flag == LATE || p.flag == LATE_EARLY;
					break;
				case GROUP_EARLY:
					match = p.flag == EARLY || p.flag == LATE_EARLY;
					break;
				case GROUP_NOT_SIGNED:
					match = p.flag == NOT_SIGNED;
					break;
				case GROUP_UNUSUAL:
					match = p.flag == UNUSUAL || p.flag == ABSENT;
					break;
				default:
					match = true;
				}
				if (match) {
					out.add(p);
				}
			}
			return out;
		}
	}

	/** The employee's day; null when the employee has no shift class. */
	Day day(Employee e, LocalDate date) {
		WorkClass w = state.workClass(e.workClassKey);
		if (w == null || w.parts.isEmpty()) {
			return null;
		}
		Day d = new Day();
		d.employee = e;
		d.workClass = w;
		d.date = date;
		boolean past = date.isBefore(today);
		int absent = 0;
		boolean allNormal = true;
		for (Part part : w.parts) {
			PartDay p = new PartDay();
			p.part = part;
			for (ClockRecord r : state.records) {
				if (!r.employeeKey.equals(e.key) || !r.workTimeKey.equals(part.workTimeKey)
						|| !r.clockTime.toLocalDate().equals(date)) {
					continue;
				}
				if (r.clockState == 1 && (p.in == null || r.clockTime.isBefore(p.in.clockTime))) {
					p.in = r;
				} else if (r.clockState == 2 && (p.out == null || r.clockTime.isAfter(p.out.clockTime))) {
					p.out = r;
				}
			}
			if (past && p.in == null && p.out == null) {
				p.flag = ABSENT;
				absent++;
			} else if (past && (p.in == null || p.out == null)) {
				p.flag = UNUSUAL;
				d.unusual = true;
			} else if (p.in == null) {
				p.flag = NOT_SIGNED;
				d.notClock = true;
			} else {
				boolean late = judge(part, 1, p.in.clockTime.toLocalTime()) == LATE;
				boolean early = p.out != null && judge(part, 2, p.out.clockTime.toLocalTime()) == EARLY;
				p.flag = late && early ? LATE_EARLY : late ? LATE : early ? EARLY : NORMAL;
				d.late |= late;
				d.early |= early;
			}
			allNormal &= p.flag == NORMAL;
			d.parts.add(p);
		}
		if (absent == w.parts.size()) {
			d.notClock = true;
		} else if (absent > 0) {
			d.unusual = true;
		}
		d.normal = allNormal;
		return d;
	}

	/** Whether the company counts that day. */
	boolean counted(Company c, LocalDate date) {
		return !date.isBefore(c.recordsSince) && !date.isAfter(today);
	}

	/** The counted days of a month, newest first. */
	List<LocalDate> countedDays(Company c, YearMonth month) {
		List<LocalDate> out = new ArrayList<LocalDate>();
		for (LocalDate d = month.atEndOfMonth(); !d.isBefore(month.atDay(1)); d = d.minusDays(1)) {
			if (counted(c, d)) {
				out.add(d);
			}
		}
		return out;
	}

	/** The figures of one row of the records screens. */
	class Counts {
		int late, early, notClock, unusual, normal;

		void add(Day d, boolean month) {
			if (d == null) {
				return;
			}
			late += d.late ? 1 : 0;
			early += d.early ? 1 : 0;
			// A month shows notClockNum as absent: today's not yet signed are left out.
			notClock += d.notClock && !(month && d.date.equals(today)) ? 1 : 0;
			unusual += d.unusual ? 1 : 0;
			normal += d.normal ? 1 : 0;
		}

		void addDays(List<Employee> list, List<LocalDate> days, boolean month) {
			for (LocalDate date : days) {
				for (Employee e : list) {
					add(day(e, date), month);
				}
			}
		}

		Map<String, Object> row(String deptName, String deptKey, String workDay) {
			Map<String, Object> o = Json.obj();
			o.put("deptName", deptName);
			o.put("deptKey", deptKey);
			o.put("des", "");
			o.put("workDay", workDay);
			o.put("laterNum", String.valueOf(late));
			o.put("earlyNum", String.valueOf(early));
			o.put("notClockNum", String.valueOf(notClock));
			o.put("clockNum", String.valueOf(normal));
			o.put("unusualNum", String.valueOf(unusual));
			return o;
		}
	}

	// ---------------------------------------------------------------- C1 to C4

	/** C1: company totals of up to num counted days from date backwards, newest first. */
	List<Object> companyDays(Company c, LocalDate date, int num) {
		List<Object> out = Json.arr();
		LocalDate d = date.isAfter(today) ? today : date;
		List<Employee> list = state.employeesOf(c.key, null);
		while (out.size() < num && counted(c, d)) {
			Counts counts = new Counts();
			counts.addDays(list, single(d), false);
			out.add(counts.row(c.name, "", d.format(State.DATE)));
			d = d.minusDays(1);
		}
		return out;
	}

	/** C2: company totals of up to num months from month backwards that have counted days. */
	List<Object> companyMonths(Company c, YearMonth month, int num) {
		List<Object> out = Json.arr();
		YearMonth m = month.isAfter(YearMonth.from(today)) ? YearMonth.from(today) : month;
		List<Employee> list = state.employeesOf(c.key, null);
		while (out.size() < num && !m.atEndOfMonth().isBefore(c.recordsSince)) {
			Counts counts = new Counts();
			counts.addDays(list, countedDays(c, m), true);
			out.add(counts.row(c.name, "", m.format(State.MONTH)));
			m = m.minusMonths(1);
		}
		return out;
	}

	/** C3 and C4: one row per department for a day (date) or a month (month). */
	List<Object> deptRows(Company c, LocalDate date, YearMonth month) {
		List<Object> out = Json.arr();
		for (Dept dept : state.deptsOf(c.key)) {
			Counts counts = new Counts();
			List<Employee> list = state.employeesOf(c.key, dept.key);
			if (date != null) {
				counts.addDays(list, counted(c, date) ? single(date) : new ArrayList<LocalDate>(), false);
				out.add(counts.row(dept.name, dept.key, date.format(State.DATE)));
			} else {
				counts.addDays(list, countedDays(c, month), true);
				out.add(counts.row(dept.name, dept.key, month.format(State.MONTH)));
			}
		}
		return out;
	}

	private static List<LocalDate> single(LocalDate d) {
		List<LocalDate> l = new ArrayList<LocalDate>();
		l.add(d);
		return l;
	}

	// ---------------------------------------------------------------- C5

	/** C5: one department's day or month with its staff in each group. */
	Map<String, Object> deptStaff(Company c, Dept dept, LocalDate date, YearMonth month) {
		List<Employee> list = state.employeesOf(c.key, dept.key);
		List<LocalDate> days = date != null ? (counted(c, date) ? single(date) : new ArrayList<LocalDate>())
				: countedDays(c, month);
		boolean isMonth = date == null;
		Counts counts = new Counts();
		counts.addDays(list, days, isMonth);
		Map<String, Object> o = counts.row(dept.name, dept.key,
				isMonth ? month.format(State.MONTH) : date.format(State.DATE));
		boolean isToday = !isMonth && date.equals(today);
		o.put("employeeLaterNum", staff(list, days, GROUP_LATE, isMonth));
		o.put("employeeEarlyNum", staff(list, days, GROUP_EARLY, isMonth));
		o.put("employeeNotClockNum", staff(list, days, isToday ? GROUP_NOT_SIGNED : GROUP_ABSENT, isMonth));
		o.put("employeeClockNum", staff(list, days, GROUP_NORMAL, isMonth));
		o.put("employeeUnusualNum", staff(list, days, GROUP_UNUSUAL, isMonth));
		return o;
	}

	/**
	 * The staff of one group: for a day one item per employee with the part that put them there
	 * (normal and absent show the whole day); for a month one item per employee with num = days.
	 */
	private List<Object> staff(List<Employee> list, List<LocalDate> days, int group, boolean isMonth) {
		List<Object> out = Json.arr();
		for (Employee e : list) {
			int num = 0;
			Day last = null;
			for (LocalDate date : days) {
				Day d = day(e, date);
				if (d != null && d.in(group)) {
					num++;
					if (last == null) {
						last = d;
					}
				}
			}
			if (num == 0) {
				continue;
			}
			Map<String, Object> o;
			if (isMonth) {
				o = staffItem(e, last.date, null, null, last.workClass.key, last.workClass.name);
			} else {
				List<PartDay> parts = last.partsOf(group);
				PartDay first = parts.get(0);
				if (group == GROUP_NORMAL || group == GROUP_ABSENT) {
					PartDay end = parts.get(parts.size() - 1);
					o = staffItem(e, last.date, first.in, end.out, last.workClass.key, last.workClass.name);
				} else {
					o = staffItem(e, last.date, first.in, first.out, first.part.workTimeKey, first.part.className);
				}
			}
			o.put("num", String.valueOf(num));
			out.add(o);
		}
		return out;
	}

	private static Map<String, Object> staffItem(Employee e, LocalDate date, ClockRecord in, ClockRecord out,
			String workTimeKey, String workTimeName) {
		Map<String, Object> o = Json.obj();
		o.put("employeeKey", e.key);
		o.put("workDate", date.format(State.DATE));
		o.put("employeeName", e.name);
		o.put("beginClock", clock(in));
		o.put("endClock", clock(out));
		o.put("workTimeKey", workTimeKey);
		o.put("workTimeName", workTimeName);
		return o;
	}

	static String clock(ClockRecord r) {
		return r == null ? "" : r.clockTime.toLocalTime().format(State.CLOCK);
	}

	// ---------------------------------------------------------------- C6 and C7

	/** C6: one employee's parts of one group in a month, one row per part, newest day first. */
	List<Object> employeeStatus(Company c, Employee e, YearMonth month, int group) {
		List<Object> out = Json.arr();
		for (LocalDate date : countedDays(c, month)) {
			Day d = day(e, date);
			if (d == null) {
				continue;
			}
			List<PartDay> parts = d.partsOf(group);
			for (PartDay p : parts) {
				Map<String, Object> o = staffItem(e, date, p.in, p.out, p.part.workTimeKey, p.part.className);
				o.put("num", String.valueOf(parts.size()));
				out.add(o);
			}
		}
		return out;
	}

	/**
	 * C7: one employee's month, newest day first, each day with its parts and their flags;
	 * normalTotal counts normal days, unusualTotal days late, early, unusual or absent.
	 */
	Map<String, Object> personalMonth(Company c, Employee e, YearMonth month) {
		List<Object> list = Json.arr();
		int normal = 0, unusual = 0;
		for (LocalDate date : countedDays(c, month)) {
			Day d = day(e, date);
			if (d == null) {
				continue;
			}
			if (d.normal) {
				normal++;
			} else if (d.late || d.early || d.unusual || d.in(GROUP_ABSENT)) {
				unusual++;
			}
			List<Object> clocks = Json.arr();
			for (PartDay p : d.parts) {
				Map<String, Object> o = Json.obj();
				o.put("className", p.part.className);
				o.put("beginClock", clock(p.in));
				o.put("endClock", clock(p.out));
				o.put("flag", p.flag);
				clocks.add(o);
			}
			Map<String, Object> day = Json.obj();
			day.put("workDate", date.format(State.DATE));
			day.put("workClockList", clocks);
			list.add(day);
		}
		Map<String, Object> countNum = Json.obj();
		countNum.put("normalTotal", normal);
		countNum.put("unusualTotal", unusual);
		Map<String, Object> o = Json.obj();
		o.put("countNum", countNum);
		o.put("list", list);
		return o;
	}
}
