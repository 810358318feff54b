/*
 * Shows native picker dialogs for widget actions: region, date, time, single-column selector and
 * multi-column selector. User events go back to the caller as JSON. showPicker picks one show*
 * method by the option mode. Each method looks up the cached picker for the action id in
 * pickerViews. When none is on screen it builds a new one, caches it, sets its data and selection,
 * installs a cancel listener and shows it. currentPickerView always holds the most recently
 * looked-up or built picker, and setPickerMode dismisses that one. Every event passes through
 * invokeCallback. The region picker reads a zipped address asset lazily into cityBeanList and
 * rebuilds its name lists on each show through setCustomItem.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.picker

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import common.ColumnChangeListener
import app.player.ErrorReporter2
import common.MultiSelectListener
import common.NoLinkOptionsPickerBuilder
import common.OptionsPickerBuilder
import common.OptionsSelectListener
import common.TimePickerBuilder
import common.TimeSelectListener
import com.alibaba.fastjson.JSON
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.uimodule.bean.DataPickerOption
import com.bilibili.lib.fasthybrid.uimodule.bean.MultiPickerOption
import com.bilibili.lib.fasthybrid.uimodule.bean.PickerOption
import com.bilibili.lib.fasthybrid.uimodule.bean.RegionPickerOption
import com.bilibili.lib.fasthybrid.uimodule.bean.SinglePickerOption
import com.bilibili.lib.fasthybrid.uimodule.bean.TimePickerOption
import com.bilibili.lib.fasthybrid.uimodule.bean.WidgetAction
import com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview.CityBean
import com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview.JsonBean
import com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview.view.BasePickerView
import com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview.view.NoLinkOptionsPickerView
import com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview.view.OptionsPickerView
import com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview.view.TimePickerView
import com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview.view.WheelView
import com.bilibili.lib.fasthybrid.utils.readZipEntryText
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Keeps one picker per action id so repeated calls for the same id can reuse or replace it.
 */
internal class PickerWidget(
    private val context: Context
) : PickerActionHandler {

    /**
     * 当前存在的 pickerView
     */
    private var currentPickerView: BasePickerView? = null

    /**
     * Keyed by WidgetAction.id. An entry is overwritten whenever a new picker is built for that
     * id, and removed by setPickerMode.
     */
    private val pickerViews: MutableMap<Int, BasePickerView> = mutableMapOf()

    /**
     * 地址json，懒加载
     */
    private val cityBeanList: List<CityBean> by lazy {
        // The elvis operator and the catch both fall back to "{}", so the parse below always
        // receives a string.
        val addressJson = try {
            readZipEntryText(context.assets.open("districtList.zip"), "districtList.json")
        } catch (e: Exception) {
            ErrorReporter2.report(e)
            // 出现错误记录上报一下
            SmallAppReporter.reportEvent("communication", "nativeComponent", msg = "picker read_address_json " + e.message)
            "{}"
        } ?: "{}"

        try {
            // Any exception here yields an empty list. Both catches swallow their errors, so the
            // lazy initializer never rethrows. It runs once, on first access from setCustomItem or
            // from the region select callback.
            JSON.parseObject(addressJson, JsonBean::class.java).data.toMutableList()
        } catch (e: Exception) {
            ErrorReporter2.report(e)
            SmallAppReporter.reportEvent("communication", "nativeComponent", msg = "picker parse_address_json " + e.message)
            mutableListOf<CityBean>()
        }
    }

    /**
     * customItem 不为空时：provinces 的第一个元素为 customItem
     */
    private var provinces: List<String> = mutableListOf()
    /**
     * cities[i] holds the city names of provinces[i], and districts[i][j] holds the district names
     * of cities[i][j]. setCustomItem replaces all three together so their indexes stay aligned.
     */
    private var cities: List<List<String>> = mutableListOf()
    private var districts: List<List<List<String>>> = mutableListOf()
    /**
     * Last value passed to setCustomItem. Whether it is empty decides how the region callback maps
     * indexes to codes.
     */
    private var customItem: String? = null

    override fun showPicker(action: WidgetAction<out PickerOption>, callback: (JSONObject) -> Unit) {
        // An unknown mode matches no branch, so nothing is shown and no callback fires. Every
        // branch passes false for outSideCancelable.
        when(action.options.mode) {
            "region" -> {
                showRegionPicker(action.toTyped(), false, callback)
            }
            "date" -> {
                showDatePicker(action.toTyped(), false, callback)
            }
            "time" -> {
                showTimePicker(action.toTyped(), false, callback)
            }
            "selector" -> {
                showSelector(action.toTyped(), false, callback)
            }
            "multiSelector" -> {
                showMultiPicker(action.toTyped(), false, callback)
            }
        }
    }

    override fun setPickerMode(actionId: Int) {
        // 因为此动作的特殊性，当调用时，会直接关闭当前PickerView，并删除其关联的 PickerView
        pickerViews.remove(actionId)
        currentPickerView?.dismiss(false)
    }

    private fun showSelector(action: WidgetAction<SinglePickerOption>, outSideCancelable: Boolean, callback: (JSONObject) -> Unit) {

        currentPickerView = pickerViews[action.id]
        // Null when nothing is cached. The != true checks below treat null and false alike, so a
        // picker is built whenever it is absent or hidden.
        val isShowing = currentPickerView?.isShowing

        if (isShowing != true) {
            // Only the first-column index is reported, as a string. Picking the third item sends
            // "2".
            currentPickerView = OptionsPickerBuilder(context, OptionsSelectListener { i, _, _, _ ->
                invokeCallback(action, JSONObject().apply {
                    put("type", "change")
                    put("detail", JSONObject().apply {
                        put("value", i.toString())
                    })
                }, callback)
            }).apply {
                setOutSideCancelable(outSideCancelable)
                setCancelColor(ContextCompat.getColor(context, R.color.gray_dark))
                setSubmitColor(ContextCompat.getColor(context, R.color.pink))
            }.build()
            pickerViews[action.id] = currentPickerView as OptionsPickerView<Any>
        }

        // 这里创建和复用时使用的是相同的 pickerView ,因此取数据的时候不用分情况了
        val pickerView = currentPickerView as OptionsPickerView<String>
        val range = action.options.range

        try {
            // A value that does not parse as an Int throws, and the exception is ignored, which
            // leaves the picker's current selection in place.
            pickerView.setSelectOptions(action.options.value.toString().toInt().toString().toInt())
        } catch (ignored: Exception) {
        }
        pickerView.setPicker(range)
        // Reinstalled on every call so cancel reports through the latest action and callback. The
        // cancel payload is type "cancel" with an empty JSON object as detail.value.
        currentPickerView?.setOnCancelListener {
            invokeCallback(action, JSONObject(mapOf(
                "type" to "cancel",
                "detail" to mapOf("value" to JSONObject())
            )), callback)
        }
        if (isShowing != true) {
            currentPickerView?.show()
        }
    }

    private fun showTimePicker(action: WidgetAction<TimePickerOption>, outSideCancelable: Boolean, callback: (JSONObject) -> Unit) {

        currentPickerView = pickerViews[action.id]
        // Unlike the selector, a time picker that is showing is left as is. The call returns
        // without updating data or emitting anything.
        if (currentPickerView?.isShowing == true) {
            return
        }

        currentPickerView = TimePickerBuilder(context,
            TimeSelectListener { date, _ ->
                val value = SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date)
                invokeCallback(action, JSONObject().apply {
                    put("type", "change")
                    put("detail", JSONObject().apply {
                        put("value", value)
                    })
                }, callback)
            }
        ).apply {
            // Only the fourth and fifth columns are enabled, the positions getTimeColumns keeps
            // off for dates, matching the HH:mm output.
            setType(booleanArrayOf(false, false, false, true, true, false))
            setOutSideCancelable(outSideCancelable)
            setDividerType(WheelView.DividerType.FILL)

            // Full-day bounds used when a parsed part is out of range.
            var startHour = 0
            var endHour = 23
            var startMinute = 0
            var endMinute = 59

            val calendarStart = Calendar.getInstance()     // 起始时间
            val calendarEnd = Calendar.getInstance()       // 终止时间
            val calendar = Calendar.getInstance()   // 当天日期

            // A missing colon or a non-number throws before setRangDate, so no range is set at
            // all, not even these defaults.
            try {
                val time = action.options.start.split(":")
                val time2 = action.options.end.split(":")
                startHour = time[0].toInt()
                startMinute = time[1].toInt()
                endHour = time2[0].toInt()
                endMinute = time2[1].toInt()

                // Each part is checked on its own. A start of "25:30" becomes hour 0 and minute
                // 30, giving 00:30.
                if (startHour < 0 || startHour > 23) {
                    startHour = 0
                }
                if (endHour > 23 || endHour < 0) {
                    endHour = 23
                }
                if (startMinute < 0 || startMinute > 59) {
                    startMinute = 0
                }
                if (endMinute > 59 || endMinute < 0) {
                    endMinute = 59
                }
                // Both bounds are pinned to today's year, month and day so that only hour and
                // minute differ.
                calendarStart.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), startHour, startMinute)
                calendarEnd.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH), endHour, endMinute)
                setRangDate(calendarStart, calendarEnd)
            } catch (ignored: Exception) {

            }

            try {
                // Selection is parsed the same way but not clamped. A malformed value skips
                // setDate and keeps the builder's default.
                val time = action.options.value.split(":")
                val calendarSelect = Calendar.getInstance()     // 选中时间
                val selectHour = time[0].toInt()
                val selectMinute = time[1].toInt()
                calendarSelect.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), selectHour, selectMinute)
                setDate(calendarSelect)
            } catch (ignored: Exception) {

            }

            setCancelColor(ContextCompat.getColor(context, R.color.gray_dark))
            setSubmitColor(ContextCompat.getColor(context, R.color.pink))
        }.build()

        // The new picker replaces any hidden one cached for this id.
        pickerViews[action.id] = currentPickerView as TimePickerView
        currentPickerView?.setOnCancelListener {
            invokeCallback(action, JSONObject(mapOf(
                "type" to "cancel",
                "detail" to mapOf("value" to JSONObject())
            )), callback)
        }
        currentPickerView?.show()
    }

    private fun showDatePicker(action: WidgetAction<DataPickerOption>, outSideCancelable: Boolean, callback: (JSONObject) -> Unit) {

        currentPickerView = pickerViews[action.id]
        if (currentPickerView?.isShowing == true) {
            return
        }

        currentPickerView = TimePickerBuilder(context,
            TimeSelectListener { date, _ ->
                invokeCallback(action, JSONObject().apply {
                    put("type", "change")
                    put("detail", JSONObject().apply {
                        // The output pattern comes from fields, the same key that selects the
                        // visible columns. "month" yields a four-digit year and two-digit month
                        // joined by "-".
                        put("value", SimpleDateFormat(
                                this@PickerWidget.dateFormat(action.options.fields),
                            Locale.ENGLISH).format(date))
                    })
                }, callback)
            }
        ).apply {
            setType(this@PickerWidget.getTimeColumns(action.options.fields))
            setCancelColor(ContextCompat.getColor(context, R.color.gray_dark))
            setSubmitColor(ContextCompat.getColor(context, R.color.pink))

            // Each calendar starts at the current moment. The loops below overwrite only year,
            // month and day, and parts they do not reach keep today's values.
            var startDate: Calendar? = Calendar.getInstance()     // 起始时间
            var endDate: Calendar? = Calendar.getInstance()       // 终止时间
            var selectDate: Calendar? = Calendar.getInstance()    // 选中时间

            val start = action.options.start
            val end = action.options.end

            // Parts map by position: 0 is the year, 1 is the 1-based month (converted to
            // Calendar's 0-based month, so "3" sets 2), and 2 is the day. Later parts are ignored.
            val startList = start.split("-")
            val endList = end.split("-")

            try {
                for ((index, s) in startList.withIndex()) {
                    when (index) {
                        0 -> startDate?.set(Calendar.YEAR, s.toInt())
                        1 -> startDate?.set(Calendar.MONTH, s.toInt() - 1)
                        2 -> startDate?.set(Calendar.DAY_OF_MONTH, s.toInt())
                        // 时分秒一般不设置，有需要再进一步设置
                    }
                }
            } catch (ignored: Exception) {
                // A part that fails to parse discards the whole bound, even if earlier parts were
                // already set. An empty start gives [""] from split, so "".toInt() throws and the
                // bound becomes null.
                startDate = null
            }

            try {
                for ((index, s) in endList.withIndex()) {
                    when (index) {
                        0 -> endDate?.set(Calendar.YEAR, s.toInt())
                        1 -> endDate?.set(Calendar.MONTH, s.toInt() - 1)
                        2 -> endDate?.set(Calendar.DAY_OF_MONTH, s.toInt())
                        // 时分秒一般不设置，有需要再进一步设置
                    }
                }
            } catch (ignored: Exception) {
                endDate = null
            }

            try {
                val valueList = action.options.value.split("-")
                for ((index, s) in valueList.withIndex()) {
                    when (index) {
                        0 -> selectDate?.set(Calendar.YEAR, s.toInt())
                        1 -> selectDate?.set(Calendar.MONTH, s.toInt() - 1)
                        2 -> selectDate?.set(Calendar.DAY_OF_MONTH, s.toInt())
                        // 时分秒一般不设置，有需要再进一步设置
                    }
                }
            } catch (ignored: Exception) {
                selectDate = null
            }

            // Null bounds or a null selection are passed straight to the builder.
            setRangDate(startDate, endDate)
            setDate(selectDate)
            setOutSideCancelable(outSideCancelable)
        }.build()

        pickerViews[action.id] = currentPickerView as TimePickerView
        currentPickerView?.setOnCancelListener {
            invokeCallback(action, JSONObject(mapOf(
                "type" to "cancel",
                "detail" to mapOf("value" to JSONObject())
            )), callback)
        }
        currentPickerView?.show()
    }

    private fun showMultiPicker(action: WidgetAction<MultiPickerOption>, outSideCancelable: Boolean, callback: (JSONObject) -> Unit) {
        currentPickerView = pickerViews[action.id]
        // Reuse works as in showSelector: a picker already on screen gets new data below without
        // being rebuilt or shown again.
        val isShowing = currentPickerView?.isShowing

        if (isShowing != true) {
            // post holds one selected index per column and is sent as a JSON list.
            currentPickerView = NoLinkOptionsPickerBuilder(context, MultiSelectListener { _, post ->
                invokeCallback(action, JSONObject(mapOf(
                    "type" to "change",
                    "detail" to mapOf("value" to post.toList())
                )), callback)
            }).apply {
                // Fires while a wheel moves, reporting the column index and its new position,
                // separately from the final "change".
                setOnColumnChangeListener(ColumnChangeListener { column, _selectedPos ->
                    invokeCallback(action, JSONObject(mapOf(
                        "type" to "columnchange",
                        "detail" to mapOf(
                            "value" to _selectedPos,
                            "column" to column
                        )
                    )), callback)
                })
                setOutSideCancelable(outSideCancelable) // 是否点击空白处关闭弹窗
                setCancelColor(ContextCompat.getColor(context, R.color.gray_dark))
                setSubmitColor(ContextCompat.getColor(context, R.color.pink))
            }.build()
            pickerViews[action.id] = currentPickerView as NoLinkOptionsPickerView<Any>
        }

        // 这里创建和复用时使用的是相同的 pickerView ,因此取数据的时候不用分情况了
        val pickerView = currentPickerView as NoLinkOptionsPickerView<*>
        val range = action.options.range
        val value: List<Int> = action.options.value
        // An empty value selects index 0 in every column, so three ranges give [0, 0, 0].
        if (value.isNotEmpty()) {
            pickerView.setSelectedOptions(value)
        } else {
            pickerView.setSelectedOptions(range.map { 0 })
        }

        // Range and selection are applied on every call, whether the picker was just built or is
        // being reused.
        pickerView.setPicker(range)
        currentPickerView?.setOnCancelListener {
            invokeCallback(action, JSONObject(mapOf(
                "type" to "cancel",
                "detail" to mapOf("value" to JSONObject())
            )), callback)
        }
        if (isShowing != true) {
            currentPickerView?.show()
        }
    }

    private fun showRegionPicker(action: WidgetAction<RegionPickerOption>, outSideCancelable: Boolean, callback: (JSONObject) -> Unit) {
        currentPickerView = pickerViews[action.id]
        // A region picker already on screen is left untouched and nothing is emitted.
        if (currentPickerView?.isShowing == true) {
            return
        }
        // The names are read from the fields when the user confirms, so they come from the lists
        // built by the latest setCustomItem. pos2 and pos3 can exceed a short list, and getOrElse
        // and getOrNull then give "".
        currentPickerView = OptionsPickerBuilder(context, OptionsSelectListener { op1, pos2, pos3, _ ->
            invokeCallback(action, JSONObject(mapOf(
                "type" to "change",
                "detail" to mapOf(
                    "value" to listOf(
                        provinces[op1],
                        cities[op1].getOrElse(pos2) { "" },
                        districts[op1].getOrNull(pos2)?.getOrNull(pos3) ?: ""
                    ),
                    "code" to if (TextUtils.isEmpty(customItem)) {
                        // Without a custom item, the indexes line up directly with cityBeanList.
                        // Levels that do not exist give null ids, which filterNotNull drops,
                        // leaving one to three codes.
                        listOf(
                            cityBeanList[op1].id,
                            cityBeanList[op1].children.getOrNull(pos2)?.id,
                            cityBeanList[op1].children.getOrNull(pos2)?.children?.getOrNull(pos3)?.id
                        ).filterNotNull()
                    } else {
                        // With a custom item, index 0 at every level is that item, so each other
                        // index is shifted back by one into cityBeanList. A level where the custom
                        // item was chosen yields -42294231, which the filter then removes.
                        // Choosing the custom province forces 0 at all levels, so the code list
                        // comes out empty.
                        listOf(
                            if (op1 == 0) -42294231L else cityBeanList[op1 - 1].id,
                            if (pos2 == 0) -42294231L else cityBeanList[op1 - 1].children.getOrNull(pos2 - 1)?.id,
                            if (pos3 == 0) -42294231L else cityBeanList[op1 - 1].children.getOrNull(pos2 - 1)?.children?.getOrNull(pos3 - 1)?.id
                        ).filterNotNull().filterNot { l: Long -> l == -42294231L }
                    },
                    "postcode" to "暂不支持"
                )
            )), callback)
        }).apply {
            setCancelColor(ContextCompat.getColor(context, R.color.gray_dark))
            setSubmitColor(ContextCompat.getColor(context, R.color.pink))
            setLinkage(true)
            setOutSideCancelable(outSideCancelable)
        }.build()

        pickerViews[action.id] = currentPickerView as OptionsPickerView<Any>
        val pickerView = currentPickerView as OptionsPickerView<String>

        val options = action.options
        val customItem = options.customItem
        val value = options.value

        // Must run before the index lookup and before setPicker, since both read the lists it
        // rebuilds. It also triggers the lazy address load on first use.
        setCustomItem(customItem)

        try {
            if (value.isNotEmpty()) {
                var index0 = -1
                var index1 = -1
                var index2 = -1

                // Names are matched by exact text. An unknown province gives index0 = -1, so
                // cities[-1] throws and the catch skips the preselection. The same happens for an
                // unknown city when three names are given. More than three names leave every index
                // at -1.
                when (value.size) {
                    1 -> {
                        index0 = provinces.indexOf(value[0])
                    }
                    2 -> {
                        index0 = provinces.indexOf(value[0])
                        index1 = cities[index0].indexOf(value[1])
                    }
                    3 -> {
                        index0 = provinces.indexOf(value[0])
                        index1 = cities[index0].indexOf(value[1])
                        index2 = districts[index0][index1].indexOf(value[2])
                    }
                }

                // 如果与数据不匹配，证明可能设置了不存在的地址。
                pickerView.setSelectOptions(if (index0 == -1) 0 else index0,
                    if (index1 == -1) 0 else index1,
                    if (index2 == -1) 0 else index2)
            }
        } catch (ignored: Exception) {
        }

        // The lists passed are the fields just rebuilt by setCustomItem, which the confirm
        // callback also reads.
        pickerView.setPicker(provinces, cities, districts)
        currentPickerView?.setOnCancelListener {
            invokeCallback(action, JSONObject(mapOf(
                "type" to "cancel",
                "detail" to mapOf("value" to JSONObject())
            )), callback)
        }
        currentPickerView?.show()
    }

    /**
     * Flags enable columns from the left. "month" shows year and month only, and any value other
     * than "month" or "year" shows year, month and day.
     */
    private fun getTimeColumns(type: String): BooleanArray {
        return when (type) {
            "day" -> booleanArrayOf(true, true, true, false, false, false)
            "month" -> booleanArrayOf(true, true, false, false, false, false)
            "year" -> booleanArrayOf(true, false, false, false, false, false)
            else -> booleanArrayOf(true, true, true, false, false, false)
        }
    }

    /**
     * Kept parallel to getTimeColumns so the formatted value contains only the columns that were
     * shown.
     */
    private fun dateFormat(type: String): String {
        return when (type) {
            "day" -> "yyyy-MM-dd"
            "month" -> "yyyy-MM"
            "year" -> "yyyy"
            else -> "yyyy-MM-dd"
        }
    }

    /**
     * Rebuilds all three lists from cityBeanList on each call, so a custom item from an earlier
     * call is never inserted twice.
     */
    private fun setCustomItem(customItem: String?) {
        this.customItem = customItem
        // customItem 的 code 始终为 -42294231
        val provinces = mutableListOf<String>()
        val cities: MutableList<MutableList<String>> = mutableListOf()
        val districts: MutableList<MutableList<MutableList<String>>> = mutableListOf()
        for (cityBean in cityBeanList) {
            provinces.add(cityBean.fullname)
            val _cities = mutableListOf<String>()
            val _districts = mutableListOf<MutableList<String>>()
            for (_cityBean in cityBean.children) {
                _cities.add(_cityBean.fullname)
                val _districts_str = mutableListOf<String>()
                for (_cityBean_cityBean in _cityBean.children) {
                    _districts_str.add(_cityBean_cityBean.fullname)
                }
                _districts.add(_districts_str)
            }
            cities.add(_cities)
            districts.add(_districts)
        }
        // Null or empty leaves the lists as an exact mirror of cityBeanList. Otherwise the custom
        // item is prepended at every level, and a new first province is added whose only city and
        // district are the custom item. With provinces [A, B] and item X, the result is provinces
        // [X, A, B] and cities [[X], [X, A's cities], [X, B's cities]], so the indexes stay
        // aligned.
        if (customItem.isNullOrEmpty().not()) {
            // 如果有customItem，那么将新增customItem为第一个元素
            provinces.add(0, customItem!!)
            for (province in cities) {
                province.add(0, customItem)
            }
            cities.add(0, mutableListOf(customItem))
            for (city in districts) {
                for (district in city) {
                    district.add(0, customItem)
                }
                // Each original province also gains a new first city whose only district is the
                // custom item, keeping districts[i] the same length as cities[i].
                city.add(0, mutableListOf(customItem))
            }
            districts.add(0, mutableListOf(mutableListOf(customItem)))
        }

        // Assigned together so the three fields are never out of step.
        this.provinces = provinces
        this.cities = cities
        this.districts = districts
    }

    /**
     * Every picker event is wrapped in the action's type, name and id, with the picker-specific
     * payload under "event".
     */
    private fun invokeCallback(action: WidgetAction<*>, event: JSONObject, callback: (JSONObject) -> Unit) {
        callback(JSONObject().apply {
            put("type", action.type)
            put("name", action.name)
            put("id", action.id)
            put("event", event)
        })
    }

    companion object
}
