/*
 * Shows a fixed grid of ten image slots: the first slots draw the picked or URL-backed images from
 * an internal list, and the others act as empty "add" slots. addImage and clearAllImage change
 * that list and redraw every slot. Each bound slot's remove button deletes its entry and reports
 * it through removeItemClickListener. Taps on empty slots or on URL-backed images go to
 * onItemClickListener, and getSelectedImageData hands back the list itself.
 */
package com.syrilin.idak.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.model.SelectedImage
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.squareup.picasso.Picasso
import java.io.IOException

class AddImageAdapter(val onItemClickListener: (pos: Int, item: SelectedImage?) -> Unit, val removeItemClickListener: (item: SelectedImage) -> Unit) :
    RecyclerView.Adapter<AddImageAdapter.ViewHolder>() {
    /**
     * Caps both the number of slots drawn and the number of images addImage accepts.
     */
    private val maxNoOfImages: Int = 10
    private val imageContainerList: ArrayList<SelectedImage> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_property_image, parent, false)

        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Turns off recycling for this holder, so a slot's view and listeners are not handed to
        // another position.
        holder.setIsRecyclable(false)
        var currentModel: SelectedImage? = null

        try {
            // Positions past the list's end throw IndexOutOfBoundsException on the next line. The
            // outer catch absorbs it, which leaves currentModel null, so the slot counts as empty
            // for clicks.
            if (imageContainerList.isNotEmpty()) {
                val imageContainer = imageContainerList[position]
                currentModel = imageContainer
                // With no local URI, an item with fromUrl and a non-empty URL loads the remote
                // image and shows remove. Any other item gets the add_image placeholder with no
                // remove.
                if (imageContainer.imageURI == null) {
                    if (imageContainer.fromUrl && imageContainer.imageUrl != null && imageContainer.imageUrl != "") {
                        Glide.with(holder.itemView).load(imageContainer.imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.image)
                        holder.removeButton.visibility = View.VISIBLE
                    } else {
                        Picasso.get().load(R.drawable.add_image).fit().centerCrop().into(holder.image)
                        holder.removeButton.visibility = View.GONE
                    }
                } else {
                    imageContainer.imageURI?.let { uri ->
                        holder.removeButton.visibility = View.VISIBLE
                        // Starts at 0 and becomes the EXIF orientation tag, or ORIENTATION_NORMAL
                        // when the tag is absent.
                        var rotation: Int? = 0
                        Helpers.getRealPathFromURI(holder.itemView.context, uri)

                        try {
                            // Read the EXIF orientation of the picked image
                            holder.itemView.context.contentResolver.openInputStream(uri).use { inputStream ->
                                val exifInterface = if (inputStream != null) ExifInterface(inputStream) else null
                                if (exifInterface != null) {
                                    rotation = exifInterface.getAttributeInt(
                                        ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_NORMAL
                                    )
                                }
                                Log.d("sfsdf", rotation.toString())
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        try {
                            Glide.with(holder.itemView).load(imageContainer.imageURI)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.image)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } ?: run {
                        Picasso.get().load(R.drawable.add_image).fit().centerCrop().into(holder.image)
                        holder.removeButton.visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Clicks are delivered with a null item for empty slots and with the item for URL-backed
        // images; slots holding a local URI ignore taps.
        holder.itemView.setOnClickListener {
            // Empty slots and images loaded from a URL react to clicks
            if (currentModel != null) {
                if (currentModel?.fromUrl == true && currentModel?.imageUrl != null && currentModel?.imageUrl != "") {
                    onItemClickListener(position, currentModel)
                }
            } else {
                onItemClickListener(position, currentModel)
            }
        }

        holder.removeButton.setOnClickListener {
            // Removes by the position captured at bind time; notifyDataSetChanged then rebinds
            // every slot, so later images shift up and capture their new positions.
            imageContainerList.removeAt(position)
            this.notifyDataSetChanged()
            removeItemClickListener(currentModel!!)
        }
    }

    override fun getItemCount(): Int {
        return maxNoOfImages
    }

    /**
     * Images past the cap are dropped; the result says whether the image was kept.
     */
    fun addImage(image: SelectedImage): Boolean {
        // With 10 images already held, an eleventh call returns false and leaves the list
        // unchanged.
        if (imageContainerList.size < maxNoOfImages) {
            imageContainerList.add(image)
            notifyDataSetChanged()
            return true
        }
        return false
    }

    fun clearAllImage() {
        imageContainerList.clear()
        notifyDataSetChanged()
    }

    /**
     * Throws IndexOutOfBoundsException for an empty slot, for example position 3 when only 3
     * images are held.
     */
    fun getItemAtPosition(position: Int): SelectedImage {
        return imageContainerList[position]
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image)
        val removeButton: ImageView = itemView.findViewById(R.id.removeButton)
    }

    fun getSelectedImageData(): List<SelectedImage> {
        // Returns the adapter's own list rather than a copy, so later adds and removes show
        // through to the caller.
        return imageContainerList
    }
}
