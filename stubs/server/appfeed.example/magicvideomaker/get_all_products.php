{"status":1,"products":[{"icon":"http://appfeed.example/magicvideomaker/Fx1.png","name":"Fx1","data_zip":"http://appfeed.example/magicvideomaker/Fx1.zip","is_rec":1}]}
