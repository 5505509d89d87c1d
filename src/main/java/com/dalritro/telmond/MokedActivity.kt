/*
 * Builds and sends a report made of a location, a subject picked on up to three levels, a
 * free-text description and up to four photos. onCreate wires the views and starts
 * LoadSubjectsTask for the first subject spinner. It also asks for a single location fix, which
 * ReverseGeocodeTask turns into an address through Nominatim and writes into the first street
 * field. A photo slot tap sets one of four slot flags and opens the camera or a gallery picker;
 * onActivityResult later reads those flags to store the file path in the matching imageNPath field
 * and show a preview. Subject choices cascade downward, each one reloading the spinner below it
 * from the same script, and submitForm validates the form and starts SubmitReportTask, which
 * uploads the photos, posts the report as JSON and closes the screen once a call number comes
 * back.
 */
package com.dalritro.telmond

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationListener
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import androidx.appcompat.app.AppCompatActivity

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

import app.links.LinkHandler
import app.links.JsonParser
import app.links.LoadingOverlay

class MokedActivity : AppCompatActivity(), LocationListener {
    /**
     * File Uri of the photo the camera writes, set by openCamera and read in the request-code-1
     * branch of onActivityResult; the gallery branch overwrites it with the picked content Uri
     * before decoding the preview.
     */
    var photoUri: Uri? = null
    /**
     * Each slot's click listener sets its own flag and clears the other three, so after the first
     * tap just one is true; onActivityResult tests them from 1 to 4 to choose which ImageView and
     * which imageNPath receive the photo.
     */
    var slot1Selected = false
    var slot2Selected = false
    var slot3Selected = false
    var slot4Selected = false
    /**
     * Local file paths of the four photos. An empty string means no photo in that slot, and
     * SubmitReportTask uploads only the non-empty ones after dereferencing each with !!, so none
     * of them may be null by the time a report is sent.
     */
    var image1Path: String? = null
    var image2Path: String? = null
    var image3Path: String? = null
    var image4Path: String? = null
    /**
     * Address parts from the latest reverse geocode. ReverseGeocodeTask empties them before
     * parsing and fills them on success; SubmitReportTask rebuilds the displayed address from them
     * to tell whether the first street field still holds the geocoded text.
     */
    var city: String? = null
    var street: String? = null
    var houseNumber: String? = null
    /**
     * Coordinates of the fix behind the geocoded address. They hold the fix's values only after a
     * successful parse and are 0.0 otherwise, and they are sent only in the geocoded-address
     * branch of the report.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    /**
     * Chosen ids of the three subject levels as strings. "0" means nothing chosen and is also the
     * key of the loading placeholder item; submitForm refuses to send while subjectId or
     * subSubjectId is "0".
     */
    @JvmField var subjectId: String? = null
    var subSubjectId: String? = null
    var subSubjectId2: String? = null
    var easyImage: EasyImage? = null
    var locationClient: FusedLocationProviderClient? = null
    var locationCallback: LocationCallback? = null
    var lastLocation: Location? = null
    /**
     * Set to this in onCreate and used as the Context for dialogs, toasts, adapters, preferences
     * and new intents, including inside the inner tasks; code that ran before the assignment would
     * hit the !! on a null.
     */
    var hostActivity: MokedActivity? = null
    /**
     * Prefix for the report and subject scripts; the tasks append a bare script name, so the value
     * has to end with a slash.
     */
    var apiBaseUrl: String? = null
    /**
     * Overlay that covers the form while SubmitReportTask runs.
     */
    var loadingDialog: LoadingOverlay? = null
    /**
     * Depth of the subject tree; a value above 2 shows the third spinner's container and lets
     * loadDeepSubSubjects run. onCreate sets it to 2 before checking it, so the third level stays
     * hidden and unloaded.
     */
    var subjectLevels = 2



    /**
     * Sets up the screen in a fixed order: fonts, toolbar, overlay, listeners, then the first
     * subject load and the location request. hostActivity is assigned before any call here that
     * dereferences it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moked)
        apiBaseUrl = "https://moked.example/api/"
        // ViewPump gets a Calligraphy interceptor that applies the given default font to views
        // inflated through the context wrapped in attachBaseContext.
        val viewPumpBuilder = ViewPump.builder()
        viewPumpBuilder.addInterceptor(CalligraphyInterceptor(CalligraphyConfig.Builder()
            .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
            .setFontAttrId(R.attr.fontPath)
            .build()))
        ViewPump.init(viewPumpBuilder.build())

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The bar content is inflated without a parent and added to the Toolbar by hand; the title
        // is looked up in that view, and the back and second buttons through the toolbar, which
        // now contains it.
        val view = layoutInflater.inflate(R.layout.top_bar2, null)
        toolbar.addView(view)

        val textTitle     = view.findViewById<TextView>(R.id.title)
        textTitle.text    = "דיווח למוקד על מפגע"
        val back           = toolbar.findViewById<View>(R.id.back)
        val mokedUserBtn     = toolbar.findViewById<Button>(R.id.btn2)
        mokedUserBtn.visibility = View.VISIBLE
        // The second button switches to MokedUserActivity and finishes this screen, so Back from
        // there does not return to this form.
        mokedUserBtn.setOnClickListener {
            val myIntent = Intent(
                    hostActivity,
                    MokedUserActivity::class.java
            )
            hostActivity!!.startActivity(myIntent)
            finish()
        }
        back.setOnClickListener {
            finish()
        }
        textTitle.setOnClickListener {
            finish()
        }
        hostActivity = this
        loadingDialog = LoadingOverlay(
            this,
            "שולח דיווח..."
        )
        // The overlay is attached on top of the container and hidden at once with fadeOut(false);
        // SubmitReportTask fades it in before the upload and out when the task ends.
        findViewById<RelativeLayout>(R.id.container).addView(loadingDialog!!.root);
        loadingDialog!!.fadeOut(false)
        image1Path = ""
        image2Path = ""
        image3Path = ""
        image4Path = ""
        // A slot listener records the active slot before asking for a source, because the photo
        // comes back later through onActivityResult, which carries no slot number of its own.
        findViewById<View>(R.id.imgOn1).setOnClickListener {
            slot1Selected = true
            slot2Selected = false
            slot3Selected = false
            slot4Selected = false
            showImageSourceDialog()
        }
        findViewById<View>(R.id.imgOn2).setOnClickListener {
            slot1Selected = false
            slot2Selected = true
            slot3Selected = false
            slot4Selected = false
            showImageSourceDialog()
        }
        findViewById<View>(R.id.imgOn3).setOnClickListener {
            slot1Selected = false
            slot2Selected = false
            slot3Selected = true
            slot4Selected = false
            showImageSourceDialog()
        }
        findViewById<View>(R.id.imgOn4).setOnClickListener {
            slot1Selected = false
            slot2Selected = false
            slot3Selected = false
            slot4Selected = true
            showImageSourceDialog()
        }
        // Tapping the second street field opens StreetActivity with the field name as an extra.
        // The chosen street comes back through preferences, which onResume copies into this field,
        // not through an activity result.
        findViewById<EditText>(R.id.mokedStreet2).setOnClickListener {
            val myIntent = Intent(
                    hostActivity,
                    StreetActivity::class.java
            )
            myIntent.putExtra("field", "mokedStreet2");
            hostActivity!!.startActivity(myIntent)
        }
        findViewById<TextView>(R.id.submit).setOnClickListener {
            submitForm()
        }
        // The level is fixed at 2 and logged here, so the third-level container becomes visible
        // only when this assignment is changed.
        subjectLevels = 2
        Log.d("subjects_levels", "subjects_levels: " + subjectLevels)
        if (subjectLevels > 2) {
            findViewById<View>(R.id.SubjectSub2Container).visibility = View.VISIBLE
        }
        // All three ids start at the "0" placeholder, which submitForm and the load methods treat
        // as no choice.
        subjectId = "0"
        subSubjectId = "0"
        subSubjectId2 = "0"

        // Initialize the Spinner with an empty adapter
        val mokedSubjectSpinner = findViewById<SmartMaterialSpinner<*>>(R.id.mokedSubject)
        val emptyAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, arrayListOf<SubjectItem>())
        emptyAdapter.setDropDownViewResource(android.R.layout.simple_expandable_list_item_1)
        mokedSubjectSpinner.adapter = emptyAdapter


        // A subject choice stores the item's key and reloads the second level. Selecting the
        // loading placeholder stores "0", so loadSubSubjects then only installs its hint and
        // returns.
        mokedSubjectSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Retrieve the selected subject item
                val selectedSubject = parent.getItemAtPosition(position) as SubjectItem
                subjectId = selectedSubject.key.toString()
                loadSubSubjects()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        })

        // LoadSubjectsTask starts first. At this point loadSubSubjects only installs its
        // empty-spinner hint because subjectId is still "0", and loadDeepSubSubjects returns at
        // once because subjectLevels is 2. Location updates start last.
        LoadSubjectsTask().execute()
        loadSubSubjects()
        loadDeepSubSubjects()
        startLocationUpdates()
    }
    /**
     * Asks for fine and then coarse location permission one at a time under code 225 and returns
     * after each request; onRequestPermissionsResult calls this method again on a grant, so each
     * call asks for at most one missing permission. Once both are granted it subscribes to fused
     * location updates.
     */
    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && applicationContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    225
            )
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && applicationContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                    225
            )
            return
        }
        val permission1 = ContextCompat.checkSelfPermission(
                hostActivity!!,
                Manifest.permission.ACCESS_FINE_LOCATION
        )
        val permission2 = ContextCompat.checkSelfPermission(
                hostActivity!!,
                Manifest.permission.ACCESS_COARSE_LOCATION
        )
        if (permission1 == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED) {
            locationClient = LocationServices.getFusedLocationProviderClient(this)
            // For every location in the delivered batch the callback stores it in lastLocation,
            // starts a ReverseGeocodeTask and removes the subscription, so one batch is handled
            // and later updates are cancelled.
            locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    for (location in locationResult.locations) {
                        lastLocation = location;
                        val geocodeTask = ReverseGeocodeTask()
                        geocodeTask.execute(lastLocation)
                        locationClient!!.removeLocationUpdates(locationCallback!!)
                    }
                }
            }
            // Requests fixes every 2 seconds until the first result arrives.
            val locationRequest = LocationRequest()
            locationRequest.setInterval(2000)
            locationRequest.setFastestInterval(2000)
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            // Updates are requested only with fine location granted, and Looper.myLooper()
            // delivers the callback on the calling thread, which is the main thread here.
            if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
            ) {
                //Request location updates
                locationClient!!.requestLocationUpdates(locationRequest, locationCallback!!, Looper.myLooper())
            }
        }
    }
    /**
     * Opens the gallery through EasyImage for one picture. Below API 33 storage write permission
     * comes first; if it is missing the method requests it under code 227 and returns, and the
     * grant handler calls it again.
     */
    fun pickImageFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT < 33 && applicationContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        227
                )
                return
            }
        }
        // A fresh EasyImage is built for each pick and kept in the field, because the EasyImage
        // branch of onActivityResult passes the result to this same instance.
        easyImage = EasyImage.Builder(hostActivity!!)
                .allowMultiple(false)
                .build()

        easyImage!!.openGallery(hostActivity!!)
    }
    /**
     * Starts the system camera to save a new picture. Camera permission (code 224) and, below API
     * 33, storage permission (code 228) are checked first; a missing one is requested and ends
     * this call, and the grant handler calls openCamera again.
     */
    @SuppressLint("NewApi")
    fun openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && applicationContext.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        hostActivity!!,
                        arrayOf(Manifest.permission.CAMERA),
                        224
                )
                return
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT < 33 && applicationContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        228
                )
                return
            }
        }
        val time = Date().time
        // The file is named after the current epoch milliseconds, for example 1700000000000.png,
        // so a new shot does not overwrite an earlier one.
        val imageName = time.toString() + ".png"
        val imageUri: Uri?
        val file: File
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // From Android P the file goes under the app's external files area; the camera app
        // receives a content Uri from the FileProvider whose authority is the package name plus
        // .myfileprovider, and that authority has to match a provider the app declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val filesFolder: String = hostActivity!!.getExternalFilesDir(null)!!.absolutePath
            val filesDir= hostActivity!!.getExternalFilesDir(filesFolder)
            file = File(filesDir, imageName)
            imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                FileProvider.getUriForFile(
                        hostActivity!!,
                        applicationContext.packageName + ".myfileprovider",
                        file
                )
            } else {
                Uri.fromFile(file)
            }
        } else {
            var folder: File
            // Below P the file goes to shared external storage when it is mounted and to the app
            // cache directory otherwise, handed out through the same FileProvider from Lollipop
            // on.
            folder = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                Environment.getExternalStorageDirectory()
            } else {
                this.cacheDir
            }
            file = File(folder, imageName)
            imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                FileProvider.getUriForFile(
                        hostActivity!!,
                        applicationContext.packageName + ".myfileprovider",
                        file
                )
            } else {
                Uri.fromFile(file)
            }
        }
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri) // Set the output file
        // Store the file Uri in a class member variable
        photoUri = Uri.fromFile(file)
        // Request code 1 sends the result to the camera branch of onActivityResult, which reads
        // the photo back through photoUri.
        startActivityForResult(captureIntent, 1)
    }
    /**
     * Routes results by request code: 1 is the camera photo at photoUri, 2 a gallery Uri in data,
     * and 34962 the EasyImage result. In every branch the first true slot flag, from 1 to 4, picks
     * the ImageView and the imageNPath that receive the picture; with no flag set nothing is
     * stored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) { // Check if the request code is the same as what we passed in
            if (resultCode == RESULT_OK) {
                // Below API 33 a camera result is used only with storage permission. Without it
                // the permission is requested under code 223 and this photo is dropped; on a grant
                // the handler opens the camera again, so the user retakes the picture.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT < 33 && applicationContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                                this,
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                223
                        )
                        return
                    }
                }
                // Previews go through decodeSampledBitmap so large photos are shrunk before
                // display. The path is stored before decoding, so if decoding throws, the slot
                // keeps the new path while the error toast is shown and the old preview stays.
                try {
                    if (slot1Selected) {
                        image1Path = photoUri!!.path
                        findViewById<ImageView>(R.id.img1).setImageBitmap(
                                decodeSampledBitmap(
                                        getApplicationContext(),
                                        photoUri!!
                                )
                        )
                    } else if (slot2Selected) {
                        image2Path = photoUri!!.path
                        findViewById<ImageView>(R.id.img2).setImageBitmap(
                                decodeSampledBitmap(
                                        getApplicationContext(),
                                        photoUri!!
                                )
                        )
                    } else if (slot3Selected) {
                        image3Path = photoUri!!.path
                        findViewById<ImageView>(R.id.img3).setImageBitmap(
                                decodeSampledBitmap(
                                        getApplicationContext(),
                                        photoUri!!
                                )
                        )
                    } else if (slot4Selected) {
                        image4Path = photoUri!!.path
                        findViewById<ImageView>(R.id.img4).setImageBitmap(
                                decodeSampledBitmap(
                                        getApplicationContext(),
                                        photoUri!!
                                )
                        )
                    }
                } catch (e: Exception) {
                    Toast.makeText(getApplicationContext(), "התרחשה שגיאה, נסה שנית", Toast.LENGTH_SHORT).show()
                    Log.e("Camera", e.toString())
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Get the Uri of the image from the Intent data
                try {
                    // The content Uri feeds the preview, while getRealPathFromUri turns it into a
                    // file path for the later upload; a missing data Intent or Uri throws and
                    // lands in the same error toast.
                    photoUri = data!!.data
                    val selectedImageUri = data.data
                    if (slot1Selected) {
                        image1Path = getRealPathFromUri(selectedImageUri!!)
                        findViewById<ImageView>(R.id.img1).setImageBitmap(
                                decodeSampledBitmap(
                                        getApplicationContext(),
                                        photoUri!!
                                )
                        )
                    } else if (slot2Selected) {
                        image2Path = getRealPathFromUri(selectedImageUri!!)
                        findViewById<ImageView>(R.id.img2).setImageBitmap(
                                decodeSampledBitmap(
                                        getApplicationContext(),
                                        photoUri!!
                                )
                        )
                    } else if (slot3Selected) {
                        image3Path = getRealPathFromUri(selectedImageUri!!)
                        findViewById<ImageView>(R.id.img3).setImageBitmap(
                                decodeSampledBitmap(
                                        getApplicationContext(),
                                        photoUri!!
                                )
                        )
                    } else if (slot4Selected) {
                        image4Path = getRealPathFromUri(selectedImageUri!!)
                        findViewById<ImageView>(R.id.img4).setImageBitmap(
                                decodeSampledBitmap(
                                        getApplicationContext(),
                                        photoUri!!
                                )
                        )
                    }
                } catch (e: Exception) {
                    Toast.makeText(getApplicationContext(), "התרחשה שגיאה, נסה שנית", Toast.LENGTH_SHORT).show()
                    Log.e("Camera", e.toString())
                }
            }
        } else if (requestCode == 34962) {
            // EasyImage resolves the picked picture to a File and calls back here. Only the first
            // file is used, matching allowMultiple(false), and this preview is decoded at full
            // size rather than through decodeSampledBitmap; a file that does not exist only
            // produces a toast.
            easyImage!!.handleActivityResult(
                    requestCode, resultCode, data, this, object : DefaultCallback() {
                override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                    val imageFile = imageFiles[0].file
                    if (imageFile.exists()) {
                        val imageBitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
                        if (slot1Selected) {
                            image1Path = imageFile.absolutePath
                            findViewById<ImageView>(R.id.img1).setImageBitmap(imageBitmap)
                        } else if (slot2Selected) {
                            image2Path = imageFile.absolutePath
                            findViewById<ImageView>(R.id.img2).setImageBitmap(imageBitmap)
                        } else if (slot3Selected) {
                            image3Path = imageFile.absolutePath
                            findViewById<ImageView>(R.id.img3).setImageBitmap(imageBitmap)
                        } else if (slot4Selected) {
                            image4Path = imageFile.absolutePath
                            findViewById<ImageView>(R.id.img4).setImageBitmap(imageBitmap)
                        }
                    } else {
                        // File does not exist
                        Toast.makeText(getApplicationContext(), "התרחשה שגיאה, קובץ לא נתמך או לא קיים.",
                                Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onImagePickerError(error: Throwable, source: MediaSource) {
                    Toast.makeText(
                            getApplicationContext(),
                            "התרחשה שגיאה, אנא נסה לבחור תמונה אחרת, או נסה לצלם ישירות מהמצלמה.",
                            Toast.LENGTH_SHORT
                    ).show()
                    error.printStackTrace()
                }
            })
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * Offers camera, gallery or cancel. Index 0 calls openCamera and index 1 pickImageFromGallery;
     * cancel or dismissing does nothing, and the slot flags set by the caller stay as they are
     * until the next slot tap.
     */
    fun showImageSourceDialog() {
        val options = arrayOf<CharSequence>("צלם תמונה חדשה", "בחר/י תמונה מהגלריה", "ביטול")
        val builder = AlertDialog.Builder(hostActivity)
        builder.setTitle("בחר/י פעולה")
        builder.setItems(options) { dialog, item ->
            when (item) {
                0 -> openCamera()
                1 -> pickImageFromGallery()
            }
        }
        val dialog = builder.create()
        dialog.show()
    }
    /**
     * Checks the form in order and stops at the first failure with a toast: some street, a house
     * number when the second street field is used, a subject, a sub-subject and a description. The
     * third subject level is not required.
     */
    fun submitForm() {
        //Validate fields
        val mokedStreet = findViewById<EditText>(R.id.mokedStreet).text.toString()
        val mokedStreet2 = findViewById<EditText>(R.id.mokedStreet2).text.toString()
        val mokedHome = findViewById<EditText>(R.id.mokedHome).text.toString()
        val mokedText = findViewById<EditText>(R.id.mokedText).text.toString()
        // Either street field is enough here; for example an empty first field with a street
        // chosen in the second passes this check and goes on to require a house number.
        if (mokedStreet.isEmpty() && mokedStreet2.isEmpty()) {
            Toast.makeText(getApplicationContext(), "יש לבחור את הרחוב בו מתרחש האירוע", Toast.LENGTH_SHORT).show()
            return
        }
        // A house number is required only with the second street field; a geocoded or typed
        // first-field address is accepted without one.
        if (mokedStreet2.isNotEmpty() && mokedHome.isEmpty()) {
            Toast.makeText(getApplicationContext(), "יש להזין מספר בית", Toast.LENGTH_SHORT).show()
            return
        }
        if (subjectId == "0") {
            Toast.makeText(getApplicationContext(), "יש לבחור מחלקה", Toast.LENGTH_SHORT).show()
            return
        }
        if (subSubjectId == "0") {
            Toast.makeText(getApplicationContext(), "יש לבחור נושא", Toast.LENGTH_SHORT).show()
            return
        }
        if (mokedText.isEmpty()) {
            Toast.makeText(getApplicationContext(), "יש להזין את פרטי הדיווח", Toast.LENGTH_SHORT).show()
            return
        }
        // The task reads the first street field, the house number and the description as
        // params[0], params[1] and params[2], so this order must not change; the street from the
        // second field reaches the task through preferences instead.
        val submitReportTask = SubmitReportTask()
        submitReportTask.execute(mokedStreet, mokedHome, mokedText)
    }
    /**
     * Wrapping the base context lets ViewPump intercept view inflation, which the font set up in
     * onCreate relies on.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }
    /**
     * Clears the StreetActivity choice from preferences so the next report does not inherit it,
     * and removes the location subscription in case no fix ever arrived. commit writes
     * synchronously, so the values are cleared before this method returns.
     */
    override fun onDestroy() {
        val pref = LinkHandler.getAppPreferences(hostActivity!!)
        val editor = pref.edit()
        editor.putString("mokedStreet2", "")
        editor.putInt("mokedStreet2Id", 0)
        editor.commit()
        locationCallback?.let { locationClient?.removeLocationUpdates(it) }
        super.onDestroy()
    }
    /**
     * The LocationListener callbacks are empty; locations arrive through the fused client's
     * LocationCallback set up in startLocationUpdates.
     */
    override fun onLocationChanged(location: Location) {

    }
    override fun onProviderDisabled(provider: String) {

    }
    override fun onProviderEnabled(provider: String) {

    }
    /**
     * Maps each permission request code back to the action that needed it and retries that action
     * on a grant: 225 location, 224 and 228 the camera, 223 the camera after a photo could not be
     * read, 227 the gallery. A denial only shows a toast. Each request asks for one permission, so
     * only the first result is checked.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 225) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates()
                //we have the permission
            } else {
                Toast.makeText(hostActivity, "לא ניתן לאתר את מיקומך", Toast.LENGTH_SHORT).show()
                //we do not have the permission.
            }
        } else if (requestCode == 224) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                Toast.makeText(hostActivity, "לא ניתן להשתמש במצלמה", Toast.LENGTH_SHORT).show()
            }
        } else if (requestCode == 223) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // An exception from reopening the camera here is swallowed, so the user sees
                // nothing if it fails.
                try {
                    openCamera()
                } catch (ignored: Exception) {
                }
            } else {
                Toast.makeText(
                    hostActivity,
                    "כדי להשתמש בתמונה יש לאפשר שימוש בהרשאה 'אחסון'",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        } else if (requestCode == 226) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                submitForm()
            } else {
                Toast.makeText(
                    hostActivity,
                    "כדי לצרף תמונה, יש לאפשר שימוש בהרשאה 'אחסון'",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        } else if (requestCode == 227) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageFromGallery()
            } else {
                Toast.makeText(
                    hostActivity,
                    "כדי לצרף תמונה, יש לאפשר שימוש בהרשאה 'אחסון'",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        } else if (requestCode == 228) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                Toast.makeText(
                    hostActivity,
                    "כדי לצרף תמונה, יש לאפשר שימוש בהרשאה 'אחסון'",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }
    /**
     * Runs whenever the screen returns, including from StreetActivity, and copies the stored
     * street into the second street field; an empty stored value clears the field.
     */
    override fun onResume() {
        super.onResume()
        val pref = LinkHandler.getAppPreferences(hostActivity!!)
        findViewById<EditText>(R.id.mokedStreet2).setText(pref.getString("mokedStreet2", ""))
    }
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

    }
    /**
     * Turns lastLocation into a readable address with one Nominatim request on a background
     * thread, stores the parts in the activity's address fields and writes the text into the first
     * street field.
     */
    inner class ReverseGeocodeTask : AsyncTask<Any?, Any?, Any?>() {
        override fun doInBackground(vararg params: Any?): Any? {
            val currLocation = lastLocation
            var JSONtoParse: JSONArray? = null
            // Building Parameters
            val JSONparams = HashMap<String?, String>()
            // The query asks for one JSON result with address details for the coordinates
            // "lat,lng". For example latitude 32.08 and longitude 34.78 give q=32.08%2C34.78 after
            // URL encoding, since the comma is encoded.
            JSONparams["q"] = currLocation!!.latitude.toString() + "," + currLocation.longitude.toString()
            JSONparams["addressdetails"] = "1"
            JSONparams["format"] = "json"
            JSONparams["limit"] = "1"
            val query = StringBuilder()
            var first = true
            // Pairs are joined with & and each value is URL-encoded as UTF-8; HashMap iteration
            // decides the order of the pairs, which the query does not depend on.
            for (key in JSONparams.keys) {
                try {
                    if (!first) query.append("&")
                    query.append(key).append("=")
                            .append(URLEncoder.encode(JSONparams.get(key), "UTF-8"))
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                first = false
            }
            // The query string is appended straight to the service root as ?q=...&... with no path
            // of its own.
            var url = ""
            if (query.length > 0) {
                url += "?$query"
            }
            var connection: HttpURLConnection? = null
            try {
                // The 15-second limit covers only opening the connection; reading the body uses
                // the default read timeout.
                connection = URL("https://nominatim.openstreetmap.org/$url").openConnection() as HttpURLConnection
                connection.doOutput = false
                connection.requestMethod = "GET"
                connection.setRequestProperty("Accept-Charset", "UTF-8")
                connection.connectTimeout = 15000
                connection.connect()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            var result: StringBuilder? = null
            try {
                // The response is read line by line and joined without line breaks, which the JSON
                // parser does not need.
                val input = BufferedInputStream(connection!!.inputStream)
                val reader = BufferedReader(InputStreamReader(input))
                var line: String?
                result = StringBuilder()
                while (reader.readLine().also { line = it } != null) {
                    result.append(line)
                }
                Log.d("JSON Parser", "result: $result")
            } catch (e: IOException) {
                e.printStackTrace()
            }
            connection!!.disconnect()
            if (result != null) {
                JSONtoParse = try {
                    JSONArray(result.toString())
                } catch (e: JSONException) {
                    Log.e("JSON Parser", "Error parsing data $e")
                    null
                }
            }
            // The fields are reset before parsing, so after a failed lookup the address is empty
            // and the coordinates are 0.0; SubmitReportTask's comparison then no longer matches a
            // street field the user filled.
            var returntext = ""

            city = ""
            street = ""
            houseNumber = ""
            latitude=0.0
            longitude=0.0
            try {
                // Getting JSON Object
                val place = (JSONtoParse ?: return returntext)
                        .getJSONObject(0)
                val address = place
                        .getJSONObject("address")
                // The street name comes from road, else street; the city from town, else city,
                // else village; each falls back to an empty string, as does a missing house
                // number.
                val street_name = if (address.has("road")) {
                    address.getString("road")
                } else if (address.has("street")) {
                    address.getString("street")
                } else {
                    ""
                }
                val city_name = if (address.has("town")) {
                    address.getString("town")
                } else if (address.has("city")) {
                    address.getString("city")
                } else if (address.has("village")) {
                    address.getString("village")
                } else {
                    ""
                }
                val house_number = if (address.has("house_number")) {
                    address.getString("house_number")
                } else {
                    ""
                }
                latitude = currLocation!!.latitude
                longitude = currLocation!!.longitude
                street = street_name
                city = city_name
                houseNumber=house_number
                // The returned text is "street number, city". For example road Main, house number
                // 5 and town Springfield give "Main 5, Springfield"; with no house number the trim
                // removes the trailing space, giving "Main, Springfield". SubmitReportTask
                // rebuilds the same string to detect an edited field.
                returntext = (street + " " + houseNumber).trim() + ", " + city
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return returntext
        }
        /**
         * An empty result leaves the first street field as it was, so a failed lookup does not
         * erase what the user typed.
         */
        override fun onPostExecute(address: Any?) {
            if (address as String !== "") {
                (findViewById<View>(R.id.mokedStreet) as EditText).setText(address)
            }
        }
    }
    /**
     * Uploads the photos and posts the report off the main thread, with the loading overlay up
     * from onPreExecute to onPostExecute. The result is the call number sent back by the server,
     * or an empty string when an upload or the post fails.
     */
    inner class SubmitReportTask : AsyncTask<String, Any?, Any?>() {
        override fun doInBackground(vararg params: String): String {
            val pref = LinkHandler.getAppPreferences(hostActivity!!)

            var imagePath = ""
            var imagePath2 = ""
            var imagePath3 = ""
            var imagePath4 = ""
            // Each non-empty slot is uploaded in turn on this background thread before the report
            // is sent; a failed upload ends the task with no report, leaving the form for a retry.
            // Slots are numbered 1 to 4 in the name, so two uploads in the same millisecond still
            // get distinct names.
            if (image1Path!!.isNotEmpty()) {
                val time = Date().time
                // The remote name is the epoch milliseconds plus the slot suffix, for example
                // 1700000000000_1.png. It is also the last part of the public URL built below.
                imagePath = time.toString() + "_1.png"
                if (!uploadFile(image1Path!!, imagePath)) return ""
            }
            if (image2Path!!.isNotEmpty()) {
                val time = Date().time
                imagePath2 = time.toString() + "_2.png"
                if (!uploadFile(image2Path!!, imagePath2)) return ""
            }
            if (image3Path!!.isNotEmpty()) {
                val time = Date().time
                imagePath3 = time.toString() + "_3.png"
                if (!uploadFile(image3Path!!, imagePath3)) return ""
            }
            if (image4Path!!.isNotEmpty()) {
                val time = Date().time
                imagePath4 = time.toString() + "_4.png"
                if (!uploadFile(image4Path!!, imagePath4)) return ""
            }
            // The year and zero-padded month, taken in the Asia/Jerusalem zone, form the folder
            // part of each image URL; calendar month 2 becomes "03".
            val jTimeZone = TimeZone.getTimeZone("Asia/Jerusalem")
            // Get a Calendar instance with the Israeli time zone
            val calendar = Calendar.getInstance(jTimeZone)
            val iYear = calendar[Calendar.YEAR]
            val iMonth: String = String.format(
                "%02d",
                calendar[Calendar.MONTH] + 1
            ) // Months are zero-based, so add 1

            // Only uploaded slots get a URL; an unused slot is sent as an empty string in its
            // event_image field.
            if (imagePath != "") {
                imagePath = "https://uploads.example/municipality.example/$iYear/$iMonth/$imagePath"
            }
            if (imagePath2 != "") {
                imagePath2 = "https://uploads.example/municipality.example/$iYear/$iMonth/$imagePath2"
            }
            if (imagePath3 != "") {
                imagePath3 = "https://uploads.example/municipality.example/$iYear/$iMonth/$imagePath3"
            }
            if (imagePath4 != "") {
                imagePath4 = "https://uploads.example/municipality.example/$iYear/$iMonth/$imagePath4"
            }
            // Building Parameters
            val JSONparams = JSONObject()
            try {
                JSONparams.put("secret", hostActivity!!.getString(R.string.crm_secret))
                JSONparams.put("first_name", pref.getString("fname", ""))
                JSONparams.put("last_name", pref.getString("lname", ""))
                JSONparams.put("tz", pref.getString("tz", ""))
                JSONparams.put("mobile_phone", pref.getString("phone", ""))
                JSONparams.put("email", pref.getString("email", ""))
                JSONparams.put("house_number", pref.getString("home", ""))
                JSONparams.put("street", pref.getString("street", ""))
                // A street chosen in StreetActivity is stored as a non-zero id and wins over the
                // geocoded address. The house number then comes from the form field (params[1]).
                // A street field that no longer holds the geocoded text is sent as typed, with the
                // house number field. Otherwise the city, street, number and coordinates from
                // ReverseGeocodeTask are sent.
                if (pref.getInt("mokedStreet2Id", 0) != 0) {
                    JSONparams.put("event_street_id", "" + pref.getInt("mokedStreet2Id", 0))
                    JSONparams.put("event_house_number", params[1])
                } else if (params[0] != (street + " " + houseNumber).trim() + ", " + city) {
                    JSONparams.put("event_street_name", params[0])
                    JSONparams.put("event_house_number", params[1])
                } else {
                    JSONparams.put("event_city_name", city)
                    JSONparams.put("event_street_name", street)
                    JSONparams.put("event_house_number", houseNumber)
                    JSONparams.put("event_lat", "" + latitude)
                    JSONparams.put("event_lng", "" + longitude)
                }
                JSONparams.put("event_description", params[2])
                JSONparams.put("event_image_1", imagePath)
                JSONparams.put("event_image_2", imagePath2)
                JSONparams.put("event_image_3", imagePath3)
                JSONparams.put("event_image_4", imagePath4)
                JSONparams.put("event_subject_id", subjectId)
                JSONparams.put("event_sub_subject_id", subSubjectId)
                JSONparams.put("event_sub_subject_id2", subSubjectId2)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            //make a JSON request
            var call_number = ""
            var connection: HttpURLConnection?
            try {
                val link = apiBaseUrl + "external_call.php"
                connection = URL(link).openConnection() as HttpURLConnection
                // The JSON body is written as UTF-8 on the open connection before any part of the
                // response is read.
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Accept", "application/json")
                connection.requestMethod = "POST"
                connection.connect()
                val os = connection.outputStream
                val writer =
                        BufferedWriter(OutputStreamWriter(os, "UTF-8"))
                writer.write(JSONparams.toString())
                writer.close()
                os.close()
                val reader = BufferedReader(
                        InputStreamReader(
                                connection.inputStream,
                                "UTF-8"
                        )
                )
                var json: String?
                val sb = StringBuilder()
                Log.i("STATUS", connection.responseCode.toString())
                Log.i("MSG", connection.responseMessage)
                // The secret is left out of the logged parameters
                val loggedParams = JSONObject(JSONparams.toString())
                loggedParams.remove("secret")
                Log.d("params", loggedParams.toString())
                while (reader.readLine().also { json = it } != null) {
                    sb.append(json + "\n")
                }
                json = sb.toString()
                Log.d("JSONSTRING", json)
                // Parse string to a JSON object
                val responseJson = JSONObject(json)
                // status must be present and numeric or parsing throws, but its value is not
                // compared.
                responseJson.getInt("status")
                call_number = "" + responseJson.getString("call_number")
                connection.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return call_number
        }
        override fun onPreExecute() {
            super.onPreExecute()
            loadingDialog!!.fadeIn()
        }
        /**
         * A non-empty call number is shown in a long toast and the screen closes; otherwise a
         * short error toast leaves the form filled for another try.
         */
        override fun onPostExecute(call_number: Any?) {
            loadingDialog!!.fadeOut(true)
            if (call_number as String !== "") {
                Toast.makeText(
                    applicationContext,
                    "פניתך נשלחה בהצלחה, מספר הפניה שלך הוא: $call_number",
                    Toast.LENGTH_LONG
                ).show()
                finish()
            } else {
                Toast.makeText(
                    applicationContext,
                    "התרחשה שגיאה, אנא נסה שנית מאוחר יותר",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
    /**
     * Prepares the second subject spinner for the current subjectId. The empty-spinner hint is
     * installed on every call; with a real subject the spinner also gets the loading placeholder
     * and a selection listener, and LoadSubSubjectsTask starts.
     */
    fun loadSubSubjects() {
        val subSubjectSpinner = findViewById<SmartMaterialSpinner<*>>(R.id.mokedSubSubject)

        subSubjectSpinner.setOnEmptySpinnerClickListener(object : SmartMaterialSpinner.OnEmptySpinnerClickListener {
            override fun onEmptySpinnerClicked() {
                Toast.makeText(
                    hostActivity,
                    "יש לבחור נושא", Toast.LENGTH_SHORT
                ).show()
            }
        })

        // With no subject chosen the spinner keeps whatever adapter it already had.
        if (subjectId == "0") {
            return
        }

        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, arrayListOf(SubjectItem("טוען...", "0")))
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        subSubjectSpinner.adapter = adapter

        // Picking a second-level item stores its key and cascades to the third level, which
        // loadDeepSubSubjects loads only when subjectLevels is above 2.
        subSubjectSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                subSubjectId = (parent.getItemAtPosition(position) as SubjectItem).key.toString()
                loadDeepSubSubjects()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        // Load sub-subjects
        val loadSubSubjects = LoadSubSubjectsTask()
        if (subjectId != "0"){
            loadSubSubjects.execute()
        }
    }

    /**
     * Prepares the third subject spinner and does nothing unless subjectLevels is above 2. While
     * either parent id is "0" it only sets a hint asking for a sub-subject; otherwise it sets a
     * no-results hint, hooks the selection into subSubjectId2 and starts LoadSubSubjects2Task.
     */
    fun loadDeepSubSubjects() {
        if (subjectLevels <= 2) return

        val subSubjectSpinner2 = findViewById<SmartMaterialSpinner<*>>(R.id.mokedSubSubject2)

        if (subjectId == "0" || subSubjectId == "0") {
            subSubjectSpinner2.setOnEmptySpinnerClickListener(object : SmartMaterialSpinner.OnEmptySpinnerClickListener {
                override fun onEmptySpinnerClicked() {
                    Toast.makeText(
                        hostActivity,
                        "יש לבחור נושא משנה", Toast.LENGTH_SHORT
                    ).show()
                }
            })
            return
        }

        subSubjectSpinner2.setOnEmptySpinnerClickListener(object : SmartMaterialSpinner.OnEmptySpinnerClickListener {
            override fun onEmptySpinnerClicked() {
                Toast.makeText(
                    hostActivity,
                    "לא נמצאו תתי נושא משנה", Toast.LENGTH_SHORT
                ).show()
            }
        })

        subSubjectSpinner2.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                subSubjectId2 = (parent.getItemAtPosition(position) as SubjectItem).key.toString()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        // Load deep sub-subjects
        val loadSubSubjects2 = LoadSubSubjects2Task()
        if (subSubjectId != "0"){
            loadSubSubjects2.execute()
        }
    }

    /**
     * Fetches the top-level subjects on a background thread and replaces the loading placeholder
     * in the first spinner with them.
     */
    inner class LoadSubjectsTask :
            AsyncTask<String?, Void?, Array<JSONObject?>?>() {
        override fun doInBackground(vararg values: String?): Array<JSONObject?>? {
            val jParser = JsonParser()
            // Building Parameters
            val JSONparams = HashMap<String?, String>()
            // No id is sent, which asks the script for the top level; the lower levels call the
            // same script with the parent id.
            val json =
                    jParser.requestJson(apiBaseUrl + "get_subjects.php", JSONparams)
            // check your log for json response
            Log.d("Create Response", json.toString())
            // Without a subjects array the result stays null and onPostExecute leaves the
            // placeholder in place.
            var subjects: Array<JSONObject?>? = null
            try {
                val JSONsubjects = json.getJSONArray("subjects")
                subjects = arrayOfNulls<JSONObject>(JSONsubjects.length())
                for (i in 0 until JSONsubjects.length()) {
                    subjects[i] = JSONsubjects.getJSONObject(i)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Log.d("error Response", "1")
            }
            return subjects
        }
        /**
         * The placeholder with key "0" shows while loading, so a selection made now keeps
         * subjectId at "0".
         */
        override fun onPreExecute() {
            val subjectSpinner = findViewById<Spinner>(R.id.mokedSubject)
            val items: MutableList<SubjectItem> = ArrayList()
            items.add(SubjectItem("טוען...", "0"))
            val adapter = ArrayAdapter(
                hostActivity!!, android.R.layout.simple_spinner_item, items
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            subjectSpinner.adapter = adapter
        }
        /**
         * Each entry needs name and id fields; an entry missing either is logged and skipped, and
         * the rest are still listed.
         */
        override fun onPostExecute(subjects: Array<JSONObject?>?) {
            if (subjects == null) return
            val subjectSpinner = findViewById<SmartMaterialSpinner<*>>(R.id.mokedSubject)
            val items: MutableList<SubjectItem> = ArrayList()
            for (i in subjects.indices) {
                try {
                    val item = SubjectItem(subjects[i]!!.getString("name"), subjects[i]!!.getString("id"))
                    items.add(item)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            val adapter = ArrayAdapter(
                hostActivity!!, android.R.layout.simple_spinner_item, items
            )
            adapter.setDropDownViewResource(android.R.layout.simple_expandable_list_item_1)
            subjectSpinner.adapter = adapter
        }
    }
    /**
     * Spinner entry pairing the shown label with its id. ArrayAdapter shows items through
     * toString, so it returns the label; callers read key back with toString to get the id string.
     */
    inner class SubjectItem(val label: String, key: String) {
        @JvmField val key: Any = key

        // This will be used in the adapter to display from the string representation
        override fun toString(): String {
            return label
        }
    }
    /**
     * Loads the second level for the chosen subjectId into the second spinner. An empty or failed
     * result keeps the loading placeholder, whose key "0" makes submitForm ask for a sub-subject.
     */
    inner class LoadSubSubjectsTask :
            AsyncTask<String?, Void?, Array<JSONObject?>?>() {
        override fun doInBackground(vararg values: String?): Array<JSONObject?>? {
            val jParser = JsonParser()
            // Building Parameters
            val JSONparams = HashMap<String?, String>()
            // subjectId is read when the background work runs, so a subject changed in between
            // decides which list is fetched.
            JSONparams["id"] = subjectId!!
            val json = jParser.requestJson(apiBaseUrl + "get_subjects.php", JSONparams)
            // check your log for json response
            Log.d("Create Response", json.toString())
            var subjects: Array<JSONObject?>? = null
            try {
                val JSONsubjects = json.getJSONArray("subjects")
                subjects = arrayOfNulls<JSONObject>(JSONsubjects.length())
                for (i in 0 until JSONsubjects.length()) {
                    subjects[i] = JSONsubjects.getJSONObject(i)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Log.d("error Response", "1")
            }
            return subjects
        }
        override fun onPreExecute() {
            val subjectSpinner = findViewById<Spinner>(R.id.mokedSubSubject)
            val items: MutableList<SubjectItem> = ArrayList()
            items.add(SubjectItem("טוען...", "0"))
            val adapter = ArrayAdapter(
                hostActivity!!, android.R.layout.simple_spinner_item, items
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            subjectSpinner.adapter = adapter
        }
        override fun onPostExecute(subjects: Array<JSONObject?>?) {
            if (subjects != null && subjects.isNotEmpty()){
                val subjectSpinner = findViewById<Spinner>(R.id.mokedSubSubject)
                val items: MutableList<SubjectItem> = ArrayList()
                for (i in subjects.indices) {
                    try {
                        val item = SubjectItem(subjects[i]!!.getString("name"), subjects[i]!!.getString("id"))
                        items.add(item)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                val adapter = ArrayAdapter(
                    hostActivity!!, android.R.layout.simple_spinner_item, items
                )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                subjectSpinner.adapter = adapter
            }
        }
    }
    /**
     * Loads the third level for subSubjectId. Unlike the other two tasks it shows no placeholder
     * while loading, and an empty list replaces the adapter with one that has no items.
     */
    inner class LoadSubSubjects2Task :
            AsyncTask<String?, Void?, Array<JSONObject?>?>() {
        override fun doInBackground(vararg values: String?): Array<JSONObject?>? {
            val jParser = JsonParser()
            // Building Parameters
            val JSONparams = HashMap<String?, String>()
            JSONparams["id"] = subSubjectId!!
            val json = jParser.requestJson(apiBaseUrl + "get_subjects.php", JSONparams)
            // check your log for json response
            Log.d("Create Response", json.toString())
            var subjects: Array<JSONObject?>? = null
            try {
                val JSONsubjects = json.getJSONArray("subjects")
                subjects = arrayOfNulls<JSONObject>(JSONsubjects.length())
                for (i in 0 until JSONsubjects.length()) {
                    subjects[i] = JSONsubjects.getJSONObject(i)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Log.d("error Response", "1")
            }
            return subjects
        }
        override fun onPreExecute() {
        }
        override fun onPostExecute(subjects: Array<JSONObject?>?) {
            if (subjects == null) return
            val subjectSpinner = findViewById<Spinner>(R.id.mokedSubSubject2)
            val items: MutableList<SubjectItem> = ArrayList()
            for (i in subjects.indices) {
                try {
                    val item = SubjectItem(subjects[i]!!.getString("name"), subjects[i]!!.getString("id"))
                    items.add(item)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            val adapter = ArrayAdapter(
                hostActivity!!, android.R.layout.simple_spinner_item, items
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            subjectSpinner.adapter = adapter
        }
    }
    /**
     * Reads the DATA column for a MediaStore content Uri and returns the path from the first row;
     * managedQuery leaves the cursor to the activity's lifecycle. With no row, reading the column
     * throws, which the caller's catch turns into the error toast.
     */
    fun getRealPathFromUri(contentUri: Uri): String? {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor = managedQuery(contentUri, proj, null, null, null)
        val column_index: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        return cursor.getString(column_index)
    }
    companion object {
        const val DEFAULT_ACTION = 0

        /**
         * Decodes an image Uri at a reduced size, using a power-of-two sample factor chosen from
         * the bounds read in a first pass, so previews stay near 600 pixels per side rather than
         * at camera resolution.
         */
        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun decodeSampledBitmap(context: Context, uri: Uri): Bitmap? {
            val options = BitmapFactory.Options()
            // The first pass only fills outWidth and outHeight and returns no pixels. The second
            // pass below reopens the stream because the first one was used up.
            options.inJustDecodeBounds = true

            // Decode the width and height of the image without loading the entire bitmap into memory
            context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }

            // Calculate the inSampleSize (the factor by which the image will be scaled down)
            val reqWidth = 600 // desired width of the scaled image
            val reqHeight = 600 // desired height of the scaled image
            var inSampleSize = 1

            // The factor doubles while both half sides divided by it stay at least 600. A
            // 4000x3000 photo has halves 2000 and 1500: factors 1 and 2 pass, 4 gives 500 and
            // stops, so it decodes at 1000x750. If either side is under 1200 pixels the factor
            // stays 1.
            if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
                val halfHeight = options.outHeight / 2
                val halfWidth = options.outWidth / 2

                while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
                    inSampleSize *= 2
                }
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            options.inSampleSize = inSampleSize
            return context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }
        }

        /**
         * Sends one local file as a multipart form part to the upload script, which gets the
         * remote name from imageName in the query string. It returns true only on HTTP 200; a path
         * that is not a regular file, a bad URL or any I/O error is logged and returns false, and
         * SubmitReportTask then stops without sending the report.
         */
        @JvmStatic
        fun uploadFile(sourceFileUri: String, imageName: String): Boolean {
            val sourceFile = File(sourceFileUri)
            // A path that is empty or not a regular file is logged, and the upload counts as failed.
            if (!sourceFile.isFile) {
                Log.e("uploadFile", "Source File not exist :$sourceFileUri")
            } else {
                try {
                    val fileInput = FileInputStream(sourceFile)
                    val url = URL("https://uploads.example/upload.php?folder_name=municipality.example&file_name=$imageName")
                    val conn = url.openConnection() as HttpURLConnection
                    val boundary = "---------------------------7d226f700d0"
                    val end = "\r\n"
                    conn.doInput = true // Allow Inputs
                    conn.doOutput = true // Allow Outputs
                    conn.useCaches = false // Don't use a Cached Copy
                    conn.requestMethod = "POST"
                    conn.setRequestProperty("Connection", "close")
                    conn.setRequestProperty("ENCTYPE", "multipart/form-data")
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=$boundary")
                    conn.setRequestProperty("imageToAttach", "temp.png")
                    // The body is "--" plus the boundary, a Content-Disposition line whose
                    // filename is the local path, a blank line, the raw file bytes, a line break
                    // and the closing boundary with trailing dashes.
                    val dos = DataOutputStream(conn.getOutputStream())
                    dos.writeBytes("-----------------------------7d226f700d0$end")
                    dos.writeBytes("Content-Disposition: form-data; name=\"imageToAttach\";filename=$sourceFileUri$end")
                    dos.writeBytes(end)
                    // The file is copied in chunks sized by available(), each capped at 25 MiB, so
                    // an ordinary photo usually goes in one chunk. Once available() reports 0, the
                    // next read asks for 0 bytes and returns 0, which ends the loop.
                    var bytesAvailable = fileInput.available() // Get available bytes of the selected file
                    var maxBuffersize = 25 * 1024 * 1024
                    var bufferSize = minOf(bytesAvailable, maxBuffersize) // Copy the minimum value of available and maxBufferSize
                    val buffer = ByteArray(bufferSize) // Store the available bytes in buffer
                    var bytesRead = fileInput.read(buffer, 0, bufferSize) // Read bytes from the selected file
                    while (bytesRead > 0) {
                        dos.write(buffer, 0, bufferSize) // Write bytes to DataOutputStream
                        bytesAvailable = fileInput.available() // Get available bytes from the file
                        maxBuffersize = 25 * 1024 * 1024 // Max Buffer Size
                        bufferSize = minOf(bytesAvailable, maxBuffersize)
                        bytesRead = fileInput.read(buffer, 0, bufferSize) // Read the next chunk
                    }
                    dos.writeBytes(end) //Finishing the line
                    dos.writeBytes("--" + boundary + "--" + end) // Closing boundary
                    // Asking for the response message sends the request and waits for the reply,
                    // after which the response code decides the return value.
                    val serverResponseMessage = conn.responseMessage
                    Log.i("uploadFile", "HTTP Response is : $dos")
                    fileInput.close()
                    dos.flush()
                    dos.close()
                    return conn.responseCode == HttpURLConnection.HTTP_OK
                } catch (ex: MalformedURLException) {
                    Log.e("Upload file to server1", "error: " + ex.message, ex)
                } catch (e: Exception) {
                    Log.e("Upload file to server2", "error: " + e.message, e)
                }
            }
            return false
        }
    }
}
