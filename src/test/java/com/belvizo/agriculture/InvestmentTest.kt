/*
 * Robolectric tests for putting a production unit into work: the investment form that creates a
 * farm work and then opens its object list, the form's date and required-field checks, a refusal
 * from the server, and adding and deleting objects. investment() builds the form with the unit's
 * extras and returns once the default scale unit 亩 is shown. pickType runs the type picker and
 * returns its result. pickDates fills the date popup. dialogButton presses a button on the latest
 * AlertDialog. Each test starts from Backend.fresh() followed by logIn().
 */
package com.belvizo.agriculture

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.mvp.`object`.addObject.AddObjectActivity
import com.belvizo.agriculture.mvp.`object`.objectList.ObjectListActivity
import com.belvizo.agriculture.mvp.production.investment.InvestmentActivity
import com.belvizo.agriculture.mvp.production.investmentType.InvestmentTypeActivity
import com.belvizo.agriculture.stub.FarmServer
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InvestmentTest {
    private lateinit var server: FarmServer

    @Before
    fun backend() {
        server = Backend.fresh()
        logIn()
    }

    private fun dialogButton(which: Int) {
        // Waits for a showing AlertDialog. which is one of the DialogInterface button constants.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        // Idling the looper lets the work posted by the click handler run before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The investment form as the production list's "投产" button opens it, with the scale units loaded */
    private fun investment(unitId: Int, unitName: String): InvestmentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), InvestmentActivity::class.java)
            .putExtra("PRODUCTION_UNIT_NAME", unitName).putExtra("PRODUCTION_UNIT_ID", unitId)
        val form = Robolectric.buildActivity(InvestmentActivity::class.java, intent).setup().get()
        waitUntil { form.text(R.id.text_production_size_unit) == "亩" }
        return form
    }

    /** Picks the [row]th type of the first tab in InvestmentTypeActivity and hands its result back */
    private fun InvestmentActivity.pickType(row: Int) {
        findViewById<View>(R.id.item_production_type).performClick()
        val request = shadowOf(this).nextStartedActivityForResult
        // The type picker is built from the exact request intent.
        val types = Robolectric.buildActivity(InvestmentTypeActivity::class.java, request.intent).setup().get()
        val list = types.findViewById<RecyclerView>(R.id.recycler_view_investment_type)
        waitUntil { list.adapter!!.itemCount == 3 }
        // A single row click finishes the picker with no confirm button, as the next assertion
        // checks.
        list.rows()[row].performClick()
        assertTrue(types.isFinishing)
        shadowOf(this).receiveResult(request.intent, shadowOf(types).resultCode, shadowOf(types).resultIntent)
    }

    private fun InvestmentActivity.pickDates(start: String, end: String) {
        // The popup is opened only when hidden, because a refused date range leaves it showing and
        // a second call reuses it.
        if (!datePickerPopupWindow.isShowing) findViewById<View>(R.id.item_production_time).performClick()
        val popup = datePickerPopupWindow.contentView
        listOf(R.id.date_picker_start to start, R.id.date_picker_end to end).forEach { (id, day) ->
            val d = LocalDate.parse(day)
            // DatePicker months are zero-based. For example, 2027-06-30 becomes updateDate(2027,
            // 5, 30).
            popup.findViewById<DatePicker>(id).updateDate(d.year, d.monthValue - 1, d.dayOfMonth)
        }
        popup.findViewById<View>(R.id.text_ok).performClick()
    }

    private fun InvestmentActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun InvestmentActivity.submit() = findViewById<View>(R.id.button_confirm_investment).performClick()

    @Test
    fun investmentWithTypeAndScaleUnitStartsAFarmWork() {
        val form = investment(2, "温室B区")
        // Type row 1 (水果) is stored as subTypeId 2.
        form.pickType(1)
        assertEquals("水果", form.text(R.id.text_production_type))
        form.findViewById<View>(R.id.text_production_size_unit).performClick()
        assertTrue(form.scalePopupWindow.isShowing)
        // Scale row 2 (株) is stored as scaleUnitId 3.
        form.scalePopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler_view_popup).rows()[2].performClick()
        assertEquals("株", form.text(R.id.text_production_size_unit))
        form.pickDates("2027-01-01", "2027-06-30")
        // The chosen range is shown as start and end separated by " - ".
        assertEquals("2027-01-01 - 2027-06-30", form.text(R.id.text_production_time))
        form.type(R.id.text_production_kind, "草莓")
        form.type(R.id.edit_text_production_size, "500")
        form.type(R.id.text_production_remark, "高架栽培")
        form.submit()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // single fails unless unit 2 has exactly one work, namely the new one. Scale is kept as
        // the string "500".
        val work = server.state.farmWorks.single { it.prodUnitId == 2 }
        assertEquals(listOf(1, 2, "草莓", "500", 3, "2027-01-01", "2027-06-30", "高架栽培"),
            listOf(work.tenantId, work.subTypeId, work.variety, work.scale, work.scaleUnitId, work.beginDate, work.endDate, work.remark))
        val objects = shadowOf(form).nextStartedActivity
        assertEquals(ObjectListActivity::class.java.name, objects.component!!.className)
        // After creating the work, the form opens that work's object list and finishes.
        assertEquals(work.farmWorkId, objects.getIntExtra("FARM_WORK_ID", -1))
        assertTrue(form.isFinishing)
    }

    @Test
    fun objectListAddsAndDeletesObjects() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ObjectListActivity::class.java).putExtra("FARM_WORK_ID", 1)
        val controller = Robolectric.buildActivity(ObjectListActivity::class.java, intent).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.recycler_view_object_list)
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("A-001", "A-002"), list.rows().map { it.text(R.id.text_item) })

        controller.get().findViewById<View>(R.id.text_right).performClick()
        val started = shadowOf(controller.get()).nextStartedActivity
        // Pausing the list while the add screen runs lets the later resume trigger a reload.
        controller.pause()
        val add = Robolectric.buildActivity(AddObjectActivity::class.java, started).setup().get()
        add.findViewById<View>(R.id.right_image_button).performClick()
        add.findViewById<EditText>(R.id.edit_text_add_object).setText("A-003")
        add.findViewById<View>(R.id.button_add).performClick()
        // Choosing the negative button of the dialog after adding still finishes the add screen,
        // and the object is stored.
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(add.isFinishing)
        assertTrue(server.state.workObjs.any { it.farmWorkId == 1 && it.tenantId == 1 && it.code == "A-003" })
        controller.resume()
        waitUntil { list.adapter!!.itemCount == 3 }
        // The new object is appended last.
        assertEquals("A-003", list.rows()[2].text(R.id.text_item))

        list.rows()[0].findViewById<View>(R.id.text_delete).performClick()
        // Deletion takes effect only after the confirming dialog's positive button is pressed.
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitUntil { list.adapter!!.itemCount == 2 }
        assertTrue(server.state.workObjs.none { it.code == "A-001" })
        assertEquals(listOf("A-002", "A-003"), list.rows().map { it.text(R.id.text_item) })
    }

    @Test
    fun investmentFormChecksDatesAndRequiredFieldsBeforeSending() {
        val form = investment(2, "温室B区")
        form.pickType(0)
        form.pickDates("2027-06-30", "2027-01-01")
        // A reversed range is rejected with a toast, the popup stays open and no time text is set.
        assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast())
        assertTrue(form.datePickerPopupWindow.isShowing)
        assertEquals("", form.text(R.id.text_production_time))
        form.submit()
        // The missing date is reported before the missing scale.
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast())
        form.pickDates("2027-01-01", "2027-06-30")
        form.type(R.id.text_production_kind, "草莓")
        form.submit()
        assertEquals("请输入规模", ShadowToast.getTextOfLatestToast())
        // Local validation failures leave the confirm button enabled.
        assertTrue(form.findViewById<View>(R.id.button_confirm_investment).isEnabled)
        // Three works are seeded, so no work was added.
        assertEquals(3, server.state.farmWorks.size)
    }

    @Test
    fun refusedInvestmentIsShownAndTheFormStaysOpen() {
        val form = investment(1, "温室A区")
        form.pickType(0)
        form.pickDates("2027-04-01", "2027-08-31")
        form.type(R.id.text_production_kind, "辣椒")
        form.type(R.id.edit_text_production_size, "2")
        form.submit()
        // The server refuses because the unit already has a running work. The toast shows the
        // server's text.
        waitUntil { ShadowToast.getTextOfLatestToast() == "该生产单元已有进行中的农事" }
        // After the refusal the button is enabled again, so the form can be resubmitted.
        assertTrue(form.findViewById<View>(R.id.button_confirm_investment).isEnabled)
        assertEquals(3, server.state.farmWorks.size)
    }

    @Test
    fun addObjectRefusesAnEmptyOrExistingCode() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddObjectActivity::class.java).putExtra("FARM_WORK_ID", 1)
        val add = Robolectric.buildActivity(AddObjectActivity::class.java, intent).setup().get()
        add.findViewById<View>(R.id.right_image_button).performClick()
        add.findViewById<View>(R.id.button_add).performClick()
        // An empty code is rejected locally with a toast and no dialog.
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        add.findViewById<EditText>(R.id.edit_text_add_object).setText("A-001")
        add.findViewById<View>(R.id.button_add).performClick()
        // An existing code is rejected with the server's message.
        waitUntil { ShadowToast.getTextOfLatestToast() == "该对象已存在" }
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        // Work 1 still has only its two objects.
        assertEquals(2, server.state.workObjs.count { it.farmWorkId == 1 })
    }
}
