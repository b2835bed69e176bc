<tileset name="ground" tilewidth="2048" tileheight="1536" tilecount="1" columns="1">
<image source="ground.png" width="2048" height="1536"/>
</tileset>
