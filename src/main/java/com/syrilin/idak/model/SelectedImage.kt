package com.syrilin.idak.model

import android.net.Uri

//이미지 리스트에서 사용하는 클래스
data class SelectedImage(var imageURI: Uri? = null,
                         var fromUrl:Boolean = false, //서버에서 가져온 이미지면
                         var imageUrl:String? = null, //서버에서 가져온 URI 경로
                         var selected:Boolean = false)
